/*
 * Carries one corporate booking as read from JSON: costs, status, dates, pickup coordinates, the
 * chosen package and the destination location, with no logic of its own.
 */
package `in`.garlarel.prm.model.common

import com.google.gson.annotations.SerializedName

class CorporateBookedItem {
    var id:Int = 0
    var  total_cost:Int = 0
    var  offers_cost:Int = 0
    var  wallet_discount_amount:Int = 0
    /**
     * The JSON key "package" is a Kotlin keyword, so it is mapped onto packageInfo.
     */
    @SerializedName("package")
    var  packageInfo: PackageInfo? = null
    var  booking_status:String? = null
    var  expiry_on:String? = null
    var journey_date:String? = null
    var created_on:String? = null
    var updated_on:String? = null
    var pickup_address:String? = null
    var destination_name:String? = null
    var booking_code:String? = null
    var  pickup_lat:Double = 0.toDouble()
    var  pickup_long:Double = 0.toDouble()
    var  online_pay:Int = 0
    var destination:CooperateLocation? = null
}

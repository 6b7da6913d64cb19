/*
 * Holds one rate for a kilometre band and its package, as mapped from JSON by Gson.
 */
package `in`.garlarel.prm.model.common

import com.google.gson.annotations.SerializedName

class RateCard {
    var isSelected:Boolean = false
    var id:Int = 0
    var min_km:Int = 0
    var  max_km:Int = 0
    var  rate:Int = 0
    @SerializedName("package")
    var  packageInfo: PackageInfo? = null
    var  is_active:Boolean = false
}

/*
 * Carries one domestic booking: its costs, passengers, reviews, journey, booking user and contact
 * details, holding data only. The lists default to null, so code that reads reviews or passenger
 * must allow for a missing list as well as an empty one.
 */
package `in`.garlarel.prm.model.common

import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.request.Passenger

class DomesticBookedItem {
    var id:Int = 0
    var  booking_code:String? = null
    var  no_of_passenger:Int = 0
    var  total_cost:Int = 0
    var  offers_cost:Int = 0
    var  wallet_discount_amount:Int = 0
    var  online_pay:Int = 0
    var  journey:Journey? = null
    var user:LoginResponse? = null
    var reviews:List<Review>? = null
    var passenger:List<Passenger>? = null
    var  booking_status:Boolean = false
    var  is_completed:Boolean = false
    var journey_date:String? = null
    var created_on:String? = null
    var updated_on:String? = null
    var boarding_point:String? = null
    var dropping_point:String? = null
    var email:String? = null
    var mobile_number:String? = null
    var alternate_mobile:String? = null
}

/*
 * Immutable booking payload with the journey, contact details, optional boarding and dropping
 * points, and passenger list.
 */
package `in`.garlarel.prm.model.request

import java.util.ArrayList

data class DomesticBookingRequest(val journey_date:String?, val journey_id:Int, val mobile_number:String, val email:String,
                                  val dropping_point_id:Int?, val boarding_point_id:Int?, val no_of_passenger:Int, val passenger:ArrayList<Passenger>)

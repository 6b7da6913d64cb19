/*
 * Returns a booking's integer amount and an order id that may stay null.
 */
package `in`.garlarel.prm.model.response

class CreateBookingResponse {

    var amount = 0
    var order_id: String? = null


}

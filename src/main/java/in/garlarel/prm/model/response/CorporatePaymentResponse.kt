package `in`.garlarel.prm.model.response

/**
 * The server's answer to a posted payment: the booking it made paid.
 */
class CorporatePaymentResponse {
    var id = 0
    var booking_code: String? = null
}

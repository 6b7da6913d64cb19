package `in`.garlarel.prm.model.response

/**
 * The server's answer to a posted payment: the code of the booking it made paid.
 */
class CorporatePaymentResponse {
    var booking_code: String? = null
}

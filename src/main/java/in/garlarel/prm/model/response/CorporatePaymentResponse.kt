package `in`.garlarel.prm.model.response

/**
 * The server's answer to a posted payment; the screens only check that it came.
 */
class CorporatePaymentResponse

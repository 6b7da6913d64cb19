/*
 * Carries the three Razorpay payment values, each null until set.
 */
package `in`.garlarel.prm.model.request

class PaymentRequest{
    var razorpay_order_id:String? =null
    var razorpay_payment_id:String? =null
    var razorpay_signature:String? =null
}

// Plain stand-in for Razorpay checkout, written for this app: a payment's order id, payment id and
// signature (this stand-in only fills the order id; a paid answer is played by tests).
package com.razorpay;

public class PaymentData {
    private String orderId;
    private String paymentId;
    private String signature;

    PaymentData(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }
}

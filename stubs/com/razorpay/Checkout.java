// Plain stand-in for Razorpay checkout, written for this app: preloading does nothing; open answers
// unpaid, calling the activity's onPaymentError(PAYMENT_CANCELED, ...) with the options' order id.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    public static void preload(Context context) {
    }

    public void open(Activity activity, JSONObject options) {
        ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_CANCELED, "Payment cancelled",
                new PaymentData(options.optString("order_id", null)));
    }
}

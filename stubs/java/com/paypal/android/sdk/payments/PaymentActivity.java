// Stand-in for the PayPal payments SDK (PaymentActivity): billing is not taken here, so no PayPal
// library or account is involved and nobody pays. The screen answers unpaid (RESULT_CANCELED) at
// once.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.PayPalConfiguration";
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PayPalPayment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

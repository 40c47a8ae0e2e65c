// Stand-in for the PayPal payments SDK (PaymentActivity): billing is not taken here, so no PayPal
// library or account is involved and nobody pays. The screen answers unpaid (RESULT_CANCELED) at
// once; only a test's own call to answerPaidForTest(true) makes it answer paid (RESULT_OK).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.PayPalConfiguration";
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PayPalPayment";

    private static boolean sAnswerPaid;

    /** Stand-in only, for tests: whether the next payment screens answer paid. */
    public static void answerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(sAnswerPaid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

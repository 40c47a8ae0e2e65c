// Stand-in for the PayPal payments SDK (PayPalConfiguration): billing is not taken here, so no
// PayPal library or account is involved. It carries the settings the app puts in the payment
// Intent.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public final class PayPalConfiguration implements Serializable {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String mEnvironment;
    private String mClientId;

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }
}

// Stand-in for the Facebook SDK (FacebookSdk): analytics for the manorcar flavour only. No
// Facebook library or account is involved here, so the call does nothing and records nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to set up: no analytics are sent from here.
    }
}

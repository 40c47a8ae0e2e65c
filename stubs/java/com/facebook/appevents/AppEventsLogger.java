// Stand-in for the Facebook SDK (AppEventsLogger): analytics for the manorcar flavour only. No
// Facebook library or account is involved here, so the call does nothing and records nothing.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        // Nothing is logged: no analytics are sent from here.
    }
}

// Stand-in for Google Play services (Status): the real library needs the Play services app on a
// device. The outcome of a Play services call, here only its message.
package com.google.android.gms.common.api;

public final class Status {

    private final String mStatusMessage;

    public Status(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}

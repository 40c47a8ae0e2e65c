// Stand-in for Google Play services (GoogleApiClient): the real library needs the Play services
// app on a device. The app only holds one as a type (MainActivityNew.getGoogleClient() may give
// null), so the stand-in has no members.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}

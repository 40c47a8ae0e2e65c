// Stand-in for Google Play services maps (Polyline): the real library needs the Play services app
// on a device. A line drawn on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Polyline {
}

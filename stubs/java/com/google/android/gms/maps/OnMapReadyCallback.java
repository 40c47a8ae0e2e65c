// Stand-in for Google Play services maps (OnMapReadyCallback): the real library needs the Play
// services app on a device.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

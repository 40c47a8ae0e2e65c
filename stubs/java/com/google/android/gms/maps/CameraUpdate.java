// Stand-in for Google Play services maps (CameraUpdate): the real library needs the Play services
// app on a device. Where GoogleMap.animateCamera moves the camera; a NaN zoom keeps the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

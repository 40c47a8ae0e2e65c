// Stand-in for Google Play services maps (BitmapDescriptor): the real library needs the Play
// services app on a device. It names the drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

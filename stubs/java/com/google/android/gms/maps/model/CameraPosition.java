// Stand-in for Google Play services maps (CameraPosition): the real library needs the Play
// services app on a device. Where the map's camera looks and how far it is zoomed in.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

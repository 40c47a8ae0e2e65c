// Stand-in for Google Play services maps (Marker): the real library needs the Play services app on
// a device. A marker on a stand-in GoogleMap; remove() takes it off that map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private LatLng position;

    // Called by GoogleMap.addMarker with the list of markers on that map.
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
    }

    public void remove() {
        map.remove(this);
    }

    public void setAnchor(float anchorU, float anchorV) {
        // Nothing is drawn here, so where the image sits on the position changes nothing.
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        // Nothing is drawn here: no info window to show.
    }
}

// Stand-in for Google Play services places (Place): the real library needs the Play services app
// on a device. A picked place: its address text and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getAddress();

    LatLng getLatLng();
}

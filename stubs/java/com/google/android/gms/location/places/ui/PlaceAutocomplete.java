// Stand-in for Google Play services places (PlaceAutocomplete): the real library needs the Play
// services app on a device, whose autocomplete screen returns the picked place in the result
// Intent. Nothing here starts that screen; getPlace and getStatus read a result Intent built with
// the EXTRA_ keys below (a test can hand one to onActivityResult).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    // Like the real call, gives null when the Intent holds no place.
    public static Place getPlace(Context context, Intent intent) {
        if (!intent.hasExtra(EXTRA_ADDRESS)) {
            return null;
        }
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        // With no EXTRA_STATUS_MESSAGE the message is null, and unlike Play services the Status
        // holds no code.
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}

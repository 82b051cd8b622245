package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places API's Place (not in the served Play services 17 location package): a
 * place a picker hands to the app, with the three getters the SDK reads.
 */
public interface Place {

    LatLng getLatLng();

    CharSequence getAddress();

    CharSequence getName();
}

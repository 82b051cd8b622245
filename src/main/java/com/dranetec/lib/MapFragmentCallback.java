/*
 * Holds no state, and every handler is an empty hook, so any event the app does not override has
 * no effect. Map events get the Context and the GoogleMap they concern. Marker events get an id
 * and the Marker, and view events get nothing or one value. The two boolean hooks report whether
 * the app handled the event, and the base answer of false leaves it unconsumed.
 */
package com.dranetec.lib;

import android.content.Context;

import com.dranetec.lib.models.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The map fragment's events. Each does nothing until an app overrides it; those that return true
 * consume the event, and return false here.
 */
public class MapFragmentCallback {

    public void onMapReadyCallback(Context context, GoogleMap map) {
    }

    public void onMapLoadedCallback(Context context, GoogleMap map) {
    }

    public void onMapClick(Context context, GoogleMap map) {
    }

    public void onCameraIdleCallback(Context context, GoogleMap map) {
    }

    public void onMapCleared(Context context, GoogleMap map) {
    }

    public void onHeroMarkerClicked(Context context, String id, Marker marker) {
    }

    public void onExpectedPlaceMarkerClicked(Context context, String id, Marker marker) {
    }

    public void onHeroMarkerWillMove(Context context, String id, Marker marker, LatLng toLatLng) {
    }

    public void onBottomBaseViewCreated(int useCaseType) {
    }

    public boolean onBackButtonPressed() {
        return false;
    }

    public void onPlacelineViewShown() {
    }

    public boolean onPlacelineViewClosed() {
        return false;
    }

    public void onSettingButtonClicked() {
    }

    public void onErrorActionButtonClicked() {
    }

    public void onPlaceSelectorViewShown() {
    }

    public void onPlaceSelectorViewClosed() {
    }

    public void onExpectedPlaceSelected(Place place) {
    }
}

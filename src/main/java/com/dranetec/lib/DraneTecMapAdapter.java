package com.dranetec.lib;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;

import java.util.Arrays;
import java.util.List;

/**
 * The map fragment's settings, each with a plain default; an app extends this class and overrides
 * what it wants otherwise. Colours are colour resource ids.
 */
public class DraneTecMapAdapter {
    protected Context mContext;

    public DraneTecMapAdapter(Context context) {
        mContext = context;
    }

    /**
     * The camera the map starts with; null leaves it to the device's location.
     */
    public CameraUpdate getMapFragmentInitialState(Context context) {
        return null;
    }

    public boolean showTrafficLayer() {
        return false;
    }

    /**
     * Whether the map shows the device's location, asked only when location permission is granted.
     */
    public boolean setMyLocationEnabled(Context context) {
        return DraneTecUtils.isLocationPermissionAvailable(context);
    }

    public boolean showResetBoundButton() {
        return true;
    }

    public boolean showBackButton() {
        return true;
    }

    public int getBoundButtonTintColor() {
        return R.color.bound_button;
    }

    public int getPulseColor() {
        return R.color.pulse;
    }

    public int getRoutePolylineColor() {
        return R.color.route;
    }

    /**
     * The expected route is drawn dashed.
     */
    public List<PatternItem> getRoutePolylinePattern() {
        return Arrays.<PatternItem>asList(new Dash(20), new Gap(10));
    }

    /**
     * A view for the marker's info window; null lets the bottom view supply it.
     */
    public View getInfoWindowOfMarker(Marker marker) {
        return null;
    }

    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Whether the location-sharing view draws the day's trail behind the device.
     */
    public boolean showTrailingPolyline() {
        return false;
    }
}

/*
 * Static checks of the device's location settings, fine location permission, mock fixes and
 * network connectivity. Each call reads the system services anew, and nothing is kept between
 * calls.
 */
package com.dranetec.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

/**
 * Reads the device's location, permission and network state.
 */
public class DraneTecUtils {

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager gives false instead of throwing. Either provider being on is
        // enough.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationPermissionAvailable(Context context) {
        // Only fine location counts, so a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMockLocation(Location location) {
        // A null location counts as not mocked.
        return location != null && location.isFromMockProvider();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and the result is false. A network that exists but
        // is not yet connected is also false.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

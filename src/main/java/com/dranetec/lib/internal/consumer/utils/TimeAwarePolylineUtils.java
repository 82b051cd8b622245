package com.dranetec.lib.internal.consumer.utils;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decodes a time-aware polyline. It is the encoded polyline format of Google's Maps APIs with a
 * third value per point: each point is the difference from the one before (the first from zero) of
 * latitude and longitude in units of 1e-5 degrees and of the time in whole seconds since 1970, each
 * a signed number written as the polyline format writes one.
 */
public class TimeAwarePolylineUtils {

    /**
     * Null or empty text gives an empty list; a cut-off point at the end is left out.
     */
    public static List<GPXLog> getDecodedPolyline(String polyline) {
        List<GPXLog> points = new ArrayList<>();
        if (HTTextUtils.isEmpty(polyline)) {
            return points;
        }
        int[] index = {0};
        long latitude = 0, longitude = 0, seconds = 0;
        while (index[0] < polyline.length()) {
            Long latitudeDelta = nextValue(polyline, index);
            Long longitudeDelta = nextValue(polyline, index);
            Long secondsDelta = nextValue(polyline, index);
            if (latitudeDelta == null || longitudeDelta == null || secondsDelta == null) {
                break;
            }
            latitude += latitudeDelta;
            longitude += longitudeDelta;
            seconds += secondsDelta;
            points.add(new GPXLog(latitude / 1e5, longitude / 1e5, new Date(seconds * 1000)));
        }
        return points;
    }

    public static List<LatLng> getLatLngList(String polyline) {
        List<LatLng> latLngs = new ArrayList<>();
        for (GPXLog point : getDecodedPolyline(polyline)) {
            latLngs.add(point.getLatLng());
        }
        return latLngs;
    }

    /**
     * Reads one value from index[0] on and moves index[0] past it; null when the text ends first.
     */
    private static Long nextValue(String polyline, int[] index) {
        long result = 0;
        int shift = 0;
        int chunk;
        do {
            if (index[0] >= polyline.length()) {
                return null;
            }
            chunk = polyline.charAt(index[0]++) - 63;
            result |= (long) (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}

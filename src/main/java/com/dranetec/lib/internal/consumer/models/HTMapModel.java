package com.dranetec.lib.internal.consumer.models;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

/**
 * The markers the map fragment shows, by their pair. An entry may hold no map marker: an info
 * window's entry keeps only its anchor and size.
 */
public class HTMapModel {
    private final Map<KeyPair, HTMarker> htMarkerHashMap = new HashMap<>();

    public Map<KeyPair, HTMarker> getHtMarkerHashMap() {
        return htMarkerHashMap;
    }

    public HTMarker getHTMarker(KeyPair keyPair) {
        return htMarkerHashMap.get(keyPair);
    }

    public Marker getMarker(KeyPair keyPair) {
        HTMarker htMarker = htMarkerHashMap.get(keyPair);
        return htMarker == null ? null : htMarker.getMarker();
    }

    /**
     * Sets the entry's marker, creating the entry if needed; the rest of an entry stays.
     */
    public void addMarker(KeyPair keyPair, Marker marker) {
        HTMarker htMarker = htMarkerHashMap.get(keyPair);
        if (htMarker == null) {
            htMarkerHashMap.put(keyPair, new HTMarker(marker));
        } else {
            htMarker.setMarker(marker);
        }
    }

    public void addDimension(KeyPair keyPair, int width, int height) {
        HTMarker htMarker = htMarkerHashMap.get(keyPair);
        if (htMarker != null) {
            htMarker.setDimension(width, height);
        }
    }

    public void addMarkerAnchor(KeyPair keyPair, float[] anchor) {
        if (!htMarkerHashMap.containsKey(keyPair)) {
            addMarker(keyPair, null);
        }
        htMarkerHashMap.get(keyPair).setAnchor(anchor);
    }

    public float[] getMarkerAnchor(KeyPair keyPair) {
        HTMarker htMarker = htMarkerHashMap.get(keyPair);
        return htMarker == null ? null : htMarker.getAnchor();
    }

    public void removeHTMarker(KeyPair keyPair) {
        htMarkerHashMap.remove(keyPair);
    }

    public void clearAllHTMarker() {
        htMarkerHashMap.clear();
    }

    public boolean isEmpty() {
        return htMarkerHashMap.isEmpty();
    }
}

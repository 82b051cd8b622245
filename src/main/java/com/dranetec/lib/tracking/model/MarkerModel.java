package com.dranetec.lib.tracking.model;

import android.view.View;

import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.google.android.gms.maps.model.LatLng;

/**
 * What the map fragment draws for one marker: its position, its icon (a view, or else a drawable
 * resource), its anchor and rotation, and the pair that identifies it.
 */
public class MarkerModel {

    /**
     * The kinds of marker; the _INFO kinds are the info windows of the kind they name.
     */
    public enum Type {
        HERO, HERO_INFO, SOURCE, SOURCE_INFO, EXPECTED, EXPECTED_INFO, CUSTOM, CUSTOM_INFO
    }

    private final LatLng latLng;
    private final View view;
    private final float[] anchor;
    private final int resource;
    private final KeyPair pair;
    /**
     * -1000 means no rotation.
     */
    private final float rotation;
    private boolean animate;
    private float zIndex;

    /**
     * A null anchor keeps the map's default; a null rotation means none.
     */
    public MarkerModel(LatLng latLng, View view, float[] anchor, int resource, String id, Type type,
                       Float rotation) {
        this.latLng = latLng;
        this.view = view;
        this.anchor = anchor;
        this.resource = resource;
        this.pair = new KeyPair(id, type);
        this.rotation = rotation == null ? -1000.0f : rotation;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public View getView() {
        return view;
    }

    public float[] getAnchor() {
        return anchor;
    }

    public int getResource() {
        return resource;
    }

    public KeyPair getPair() {
        return pair;
    }

    public Type getType() {
        return pair.getType();
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Whether a pulse ring runs under the marker.
     */
    public boolean isAnimate() {
        return animate;
    }

    public MarkerModel setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }
}

/*
 * Holds one entry of HTMapModel for each KeyPair. The constructor, setMarker and setDimension are
 * package-private, so only code in this package can create an entry or change its marker and size.
 * Anchor, pulse flag, overlay and animator are public to the view code. The marker may be null
 * when the entry only keeps an anchor.
 */
package com.dranetec.lib.internal.consumer.models;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker on the map with what the map fragment keeps about it: its anchor, its icon's size,
 * whether it pulses, and the pulse ring with its animator.
 */
public class HTMarker {
    private Marker marker;
    /**
     * Two values, u then v, as produced by calculateAnchorPoints; null until set.
     */
    private float[] anchor;
    /**
     * Width and height stay 0 until setDimension is called.
     */
    private int width;
    private int height;
    private boolean animate;
    private GroundOverlay heroMarkerPulse;
    private ValueAnimator valueAnimator;

    HTMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    void setMarker(Marker marker) {
        this.marker = marker;
    }

    public float[] getAnchor() {
        return anchor;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public HTMarker setAnchor(float[] anchor) {
        this.anchor = anchor;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public GroundOverlay getHeroMarkerPulse() {
        return heroMarkerPulse;
    }

    public void setHeroMarkerPulse(GroundOverlay heroMarkerPulse) {
        this.heroMarkerPulse = heroMarkerPulse;
    }

    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    public void setValueAnimator(ValueAnimator valueAnimator) {
        this.valueAnimator = valueAnimator;
    }
}

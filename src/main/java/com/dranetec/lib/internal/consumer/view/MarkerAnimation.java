/*
 * Each call starts its own ValueAnimator from 0 to 1 over DURATION milliseconds. On every frame it
 * sets the anchor at a linear blend of the two (u, v) pairs. Nothing here cancels an earlier
 * animator on the same marker.
 */
package com.dranetec.lib.internal.consumer.view;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker's anchor, or its info window's anchor, smoothly to a new place.
 */
public class MarkerAnimation {
    private static final long DURATION = 300;

    public static void interpolateAnchor(final Marker marker, final float[] from, final float[] to,
                                         final boolean infoWindow) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction runs from 0 to 1: from {0, 1} to {1, 0} at fraction 0.5 gives u
                // 0.5, v 0.5.
                float fraction = animation.getAnimatedFraction();
                float u = from[0] + (to[0] - from[0]) * fraction;
                float v = from[1] + (to[1] - from[1]) * fraction;
                // Each of from and to must hold at least two values; both arrays are read on every
                // frame, so changing them during the run changes the path.
                if (infoWindow) {
                    marker.setInfoWindowAnchor(u, v);
                } else {
                    marker.setAnchor(u, v);
                }
            }
        });
        animator.start();
    }
}

package com.dranetec.lib.internal.consumer.utils;

import android.view.View;

/**
 * Shows and hides views with a short fade.
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    /**
     * Makes the view visible at once and fades it in.
     */
    public static void expand(View view) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(DURATION);
    }

    /**
     * Fades the view out, then makes it GONE; an expand before the end keeps it shown.
     */
    public static void collapse(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}

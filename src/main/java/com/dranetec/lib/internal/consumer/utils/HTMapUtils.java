package com.dranetec.lib.internal.consumer.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;

/**
 * Turns views and drawables into marker bitmaps, and places info windows on the screen.
 */
public class HTMapUtils {

    /**
     * The marker's icon: its view when there is one, else its drawable.
     */
    public static Bitmap createViewForMarker(Activity activity, View view, int resource) {
        if (view != null) {
            return createBitmapFromView(activity, view);
        }
        return createBitmapFromDrawable(activity, resource);
    }

    /**
     * Lays the view out at its wanted size, at most the screen's, and draws it.
     */
    public static Bitmap createBitmapFromView(Activity activity, View view) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws the drawable at its own size.
     */
    public static Bitmap createBitmapFromDrawable(Activity activity, int resId) {
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The anchor that opens the marker's info window towards the larger free part of the map:
     * u 0 opens it to the right of the marker, 1 to the left; v 1 opens it above, 0 below.
     */
    public static float[] calculateAnchorPoints(Projection projection, Marker marker, int mapWidth, int mapHeight) {
        Point point = projection.toScreenLocation(marker.getPosition());
        return new float[]{point.x > mapWidth / 2 ? 1f : 0f, point.y > mapHeight / 2 ? 1f : 0f};
    }

    /**
     * Whether two windows, each given by its top-left and bottom-right corners, share any area.
     */
    public static boolean isInfoWindowOverLapping(Point firstTopLeft, Point firstBottomRight,
                                                  Point secondTopLeft, Point secondBottomRight) {
        return firstTopLeft.x < secondBottomRight.x && secondTopLeft.x < firstBottomRight.x
                && firstTopLeft.y < secondBottomRight.y && secondTopLeft.y < firstBottomRight.y;
    }
}

/*
 * Paints a vertical dashed stroke through the horizontal centre, from top to bottom, in the
 * summary polyline colour. The stroke width scales with screen density, but the dash lengths stay
 * in raw pixels.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dranetec.lib.R;

/**
 * A dashed line down the middle of the view: the placeline's track where nothing is known.
 */
public class DividerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.summary_polyline));
        mPaint.setStyle(Paint.Style.STROKE);
        // This is 2 dp in pixels; a density of 3 gives 6 px.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        // Dashes and gaps of 10 px each, not scaled by density, so they look shorter on dense
        // screens.
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on x, so half its width falls on each side.
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
    }
}

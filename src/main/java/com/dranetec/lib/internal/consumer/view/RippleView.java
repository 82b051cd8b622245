/*
 * Draws a filled circle that grows from the view's centre after each click, and calls the listener
 * once that animation ends. performClick builds a new ValueAnimator for each accepted click. Its
 * updates store the current radius in mRadius and invalidate the view, and onDraw paints the
 * circle while mRadius is above zero. A click that arrives while the animator runs still reaches
 * the ordinary click listener through super.performClick, but starts no new ripple.
 */
package com.dranetec.lib.internal.consumer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dranetec.lib.R;

/**
 * A button whose click spreads a short ripple from its centre and, once the ripple ends, tells
 * its listener. Clicks during a ripple are ignored.
 */
public class RippleView extends RelativeLayout {
    /**
     * Animation length in milliseconds, the unit ValueAnimator.setDuration takes.
     */
    private static final long DURATION = 200;

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero means no ripple is drawn; it is set back to zero when the animation ends.
     */
    private float mRadius;
    /**
     * Kept between clicks only so that performClick can tell whether a ripple is still running.
     */
    private ValueAnimator mAnimator;
    private OnRippleCompleteListener mListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.ripple));
        // A ViewGroup skips onDraw by default, so without this the circle would never be painted.
        setWillNotDraw(false);
        // Makes a tap go through performClick even when no click listener is set.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The ordinary click listener runs here, before the ripple starts, not after it ends.
        boolean handled = super.performClick();
        if (mAnimator != null && mAnimator.isRunning()) {
            return handled;
        }
        // The radius runs from 0 to half the longer side; a 300 x 100 view gives 0 to 150.
        mAnimator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()) / 2f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the circle so the next onDraw paints nothing, then tells the listener.
                mRadius = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onComplete(RippleView.this);
                }
            }
        });
        mAnimator.start();
        // Reports the click as handled even when super.performClick returned false.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mPaint);
        }
    }
}

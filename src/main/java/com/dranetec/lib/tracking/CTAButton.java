/*
 * Inflates a title and two arrow image buttons into this row and routes clicks on all three
 * through one shared handler, which tells them apart by comparing the clicked view to the stored
 * button fields. Callers set the text, icon, arrow visibility and an OnClickListener; clicks that
 * come before a listener is set are dropped.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;

/**
 * The button above a bottom view: a title with an icon, and an arrow on each side. Each of the
 * three reports its clicks to the listener.
 */
public class CTAButton extends LinearLayout {

    public interface OnClickListener {
        void onTitleButtonClick();

        void onLeftButtonClick();

        void onRightButtonClick();
    }

    private final TextView title;
    private final ImageButton leftButton;
    private final ImageButton rightButton;
    private OnClickListener onButtonClickListener;

    public CTAButton(Context context) {
        this(context, null);
    }

    public CTAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout (true) puts the inflated children inside it, so findViewById on
        // this finds them.
        LayoutInflater.from(context).inflate(R.layout.cta_button, this, true);
        title = findViewById(R.id.cta_title);
        leftButton = findViewById(R.id.cta_left);
        rightButton = findViewById(R.id.cta_right);
        // One handler for all three views; any view that is neither arrow counts as the title.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener == null) {
                    return;
                }
                if (v == leftButton) {
                    onButtonClickListener.onLeftButtonClick();
                } else if (v == rightButton) {
                    onButtonClickListener.onRightButtonClick();
                } else {
                    onButtonClickListener.onTitleButtonClick();
                }
            }
        };
        title.setOnClickListener(clicks);
        leftButton.setOnClickListener(clicks);
        rightButton.setOnClickListener(clicks);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    /**
     * The icon left of the title.
     */
    public void setTitleIcon(int resId) {
        // Passes the resource as the left drawable with zeros for the other sides; a resId of 0
        // clears the icon.
        title.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setArrowButtonVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so hidden arrows take no space in the row.
        int visibility = visible ? VISIBLE : GONE;
        leftButton.setVisibility(visibility);
        rightButton.setVisibility(visibility);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        onButtonClickListener = listener;
    }
}

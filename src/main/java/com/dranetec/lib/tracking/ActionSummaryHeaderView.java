/*
 * Builds the header line of an action summary as a plain text view with bold type, the primary
 * text colour and the same medium padding on all four sides; callers set the text afterwards.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dranetec.lib.R;

/**
 * The header line of an action summary.
 */
public class ActionSummaryHeaderView extends TextView {

    public ActionSummaryHeaderView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        setPadding(padding, padding, padding, padding);
    }

    public void setHeaderText(String text) {
        setText(text);
    }
}

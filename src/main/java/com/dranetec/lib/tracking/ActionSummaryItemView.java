/*
 * Lays out one summary line as two text views side by side in a horizontal row, the title in the
 * secondary text colour and then the description in the primary colour; callers set each text
 * after construction.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;

/**
 * One line of an action summary: a title and its description beside it.
 */
public class ActionSummaryItemView extends LinearLayout {
    final TextView title;
    final TextView description;

    public ActionSummaryItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        // No top padding, while the sides and bottom get the medium padding.
        setPadding(padding, 0, padding, padding);
        title = new TextView(context);
        title.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        description = new TextView(context);
        description.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        // Left padding alone keeps a gap between the title and the description.
        description.setPadding(padding, 0, 0, 0);
        addView(title);
        addView(description);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }
}

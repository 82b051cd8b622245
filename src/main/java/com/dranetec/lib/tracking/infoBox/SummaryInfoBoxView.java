/*
 * Shows an info box that gets one row in its constructor and writes distance and time into it
 * through addDetail. toggleExpandCollapse is overridden to do nothing, so the global-layout
 * callback registered by the base constructor has no effect here.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.util.AttributeSet;

public class SummaryInfoBoxView extends InfoBoxView {

    InfoBoxItemView item;

    public SummaryInfoBoxView(Context context) {
        this(context, null);
    }

    public SummaryInfoBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummaryInfoBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        item = new InfoBoxItemView(context);
        addInfo(item);
    }

    public void addDetail(String distance, String unit, String time) {
        // For example, addDetail("5.2", "km", null) gives the title "5.2 | km" and the description
        // "Not Available".
        item.setTitle(distance + " | " + unit);
        if (time != null)
            item.setDescription(time);
        else item.setDescription("Not Available");
    }

    @Override
    public void toggleExpandCollapse() {

    }
}

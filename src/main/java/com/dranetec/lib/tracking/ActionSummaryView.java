/*
 * Stacks a header view and then the given item views vertically on the info box background colour;
 * children are added once in the constructor, so later changes to the list do not reach the
 * layout.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.dranetec.lib.R;

import java.util.List;

/**
 * An action's summary: the header, then the items in order.
 */
public class ActionSummaryView extends LinearLayout {

    public ActionSummaryView(Context context, ActionSummaryHeaderView headerView, List<ActionSummaryItemView> items) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.info_box_normal));
        addView(headerView);
        for (ActionSummaryItemView item : items) {
            addView(item);
        }
    }
}

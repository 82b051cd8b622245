/*
 * Shows an activity info box with a fixed layout of three item slots. A header row (activityType)
 * is always shown, and a meta-data row and a battery row sit in an expandable panel. It calls the
 * InfoBoxView constructor that inflates nothing, so the base class's rows, list and expandedView
 * stay null, and this class keeps its own fields and overrides toggleExpandCollapse and
 * refreshData. refreshData fills the slots in order from the model's list. onGlobalLayout removes
 * the listener and then toggles the panel.
 */
package com.dranetec.lib.tracking.infoBox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.List;

public class ActivityInfoBoxView extends InfoBoxView {
    View view;
    LinearLayout activityParent;
    InfoBoxItemView activityType;
    /**
     * Hides the base class field of the same name. The code in this class uses this container from
     * its own layout.
     */
    LinearLayout infoBoxItems;
    LinearLayout expandView;
    InfoBoxItemView activityMetaData;
    InfoBoxItemView battery;

    public ActivityInfoBoxView(Context context) {
        this(context, null);
    }

    public ActivityInfoBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityInfoBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The boolean constructor skips the base layout and its global-layout registration. attrs
        // and defStyleAttr are not passed on.
        super(context, true);

        view = LayoutInflater.from(context)
                .inflate(R.layout.activity_info_box, this, true);
        init();
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(context, R.color.info_box_normal));
    }

    private void init() {
        activityParent = view.findViewById(R.id.activity_parent);
        activityType = activityParent.findViewById(R.id.activity_type);
        infoBoxItems = activityParent.findViewById(R.id.info_items);

        expandView = activityParent.findViewById(R.id.expand_view);
        activityMetaData = expandView.findViewById(R.id.activity_meta_data);
        battery = expandView.findViewById(R.id.battery);
    }

    /**
     * The header arrow signals hidden content: it is shown while the panel is collapsed and hidden
     * while it is open.
     */
    @Override
    public void toggleExpandCollapse() {
        if (expandView.getVisibility() == VISIBLE) {
            expandView.setVisibility(GONE);
            activityType.showArrow();
        } else {
            expandView.setVisibility(VISIBLE);
            activityType.hideArrow();
        }
    }

    @Override
    public void refreshData(InfoBoxModel infoBoxModel) {
        // This local hides the container field, so the container is reached through
        // this.infoBoxItems.
        List<InfoBoxItemModel> infoBoxItems = infoBoxModel.getInfoBoxItemModels();
        int size = infoBoxItems.size();

        if (!infoBoxItems.isEmpty())
            this.infoBoxItems.setVisibility(View.VISIBLE);
        else this.infoBoxItems.setVisibility(View.GONE);

        // The arrow appears only when there is a second item to reveal and the panel is collapsed.
        // For example, three models fill the header, meta-data and battery slots in that order,
        // and any models past index 2 are ignored. With one model, only the header changes and the
        // other slots keep their earlier content.
        if (size > 1) {
            if (expandView.getVisibility() == GONE) {
                activityType.showArrow();
            }
        }

        if (size > 0) {
            activityType.setInfoBoxItemModel(infoBoxItems.get(0));
        }

        if (size > 1) {
            activityMetaData.setInfoBoxItemModel(infoBoxItems.get(1));
        }

        if (size > 2) {
            battery.setInfoBoxItemModel(infoBoxItems.get(2));
        }
    }

    // Runs once after the first layout: the listener is removed, then the expand state is toggled
    @SuppressWarnings("deprecation")
    // We handle both cases, so we can suppress deprecated
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // From API 16 the listener-removal method has the new name, and older releases only have
        // the deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        toggleExpandCollapse();
    }
}

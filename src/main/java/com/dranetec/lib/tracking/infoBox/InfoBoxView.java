/*
 * Shows a map info box: a column of item rows and an optional alert title. The first row is always
 * visible, and every later row goes into a collapsible expandedView. addInfo is the only path that
 * places rows and records them in infoBoxItemViews, whose order matches the order on screen.
 * refreshData reuses rows by index and creates missing ones through addInfo. The full constructor
 * registers onGlobalLayout, which removes the listener and calls toggleExpandCollapse; because
 * expandedView starts GONE, this opens the extra rows. The boolean constructor inflates nothing
 * and leaves every field null for subclasses that bring their own layout.
 */
package com.dranetec.lib.tracking.infoBox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to show information in different regions of map, Like Source, Destination etc. This box can be
 * programmed to show custom information items based on functionality. It also provides customization options like
 * background color, alert boxes on top of main box. It is also capable of toggle size of view by expand/ collapse views.
 */
public class InfoBoxView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    LinearLayout parent;

    LinearLayout infoBoxItems;
    TextView alertTitle;
    boolean isExpanded = true;
    Context mContext;
    /**
     * Built in code rather than taken from the layout. It is added to the item container only when
     * the second row arrives.
     */
    LinearLayout expandedView;
    /**
     * Rows in the order they were added. Index 0 is the row that is always visible and carries the
     * arrow.
     */
    List<InfoBoxItemView> infoBoxItemViews;
    InfoBoxModel.Type mType;

    public InfoBoxView(Context context) {
        this(context, null);
    }

    public InfoBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.infobox, this, true);
        init();
        isExpanded = false;
        // The listener goes on the parent's tree observer, and onGlobalLayout removes it through
        // this view's observer.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public InfoBoxView(Context context, boolean withoutLayout) {
        super(context, null, 0);
    }

    public InfoBoxModel.Type getType() {
        return mType;
    }

    public void setType(InfoBoxModel.Type type) {
        this.mType = type;
    }

    private void init() {
        parent = this.findViewById(R.id.parent);
        infoBoxItems = this.findViewById(R.id.info_items);
        alertTitle = this.findViewById(R.id.alert_title);
        expandedView = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        expandedView.setLayoutParams(layoutParams);
        expandedView.setOrientation(VERTICAL);
        // Starting GONE means extra rows are hidden until toggleExpandCollapse runs.
        expandedView.setVisibility(GONE);
        infoBoxItemViews = new ArrayList<>();
    }

    public void addInfo(InfoBoxItemView infoBoxItemView) {
        // A null row is ignored. infoBoxItems is also null after the boolean constructor, which
        // makes this method a no-op there.
        if (infoBoxItemView == null || infoBoxItems == null) {
            return;
        }
        // For example, the first row goes straight into infoBoxItems. The second adds expandedView
        // after it and then goes inside it. The third and later rows go into expandedView.
        // expandedView is therefore added to the container once.
        if (infoBoxItemViews.isEmpty()) {
            infoBoxItems.addView(infoBoxItemView);
        } else if (infoBoxItemViews.size() == 1) {
            infoBoxItems.addView(expandedView);
            expandedView.addView(infoBoxItemView);
        } else {
            expandedView.addView(infoBoxItemView);
        }

        infoBoxItemViews.add(infoBoxItemView);
        // The first row shows the arrow only when rows are hidden, that is, when there is more
        // than one row and the panel is collapsed.
        if (infoBoxItemViews.size() > 1) {
            if (expandedView.getVisibility() == GONE) {
                infoBoxItemViews.get(0).showArrow();
            }
        }
        // A row was just appended, so the list cannot be empty and the container is made visible.
        if (infoBoxItemViews.isEmpty())
            infoBoxItems.setVisibility(View.GONE);
        else infoBoxItems.setVisibility(View.VISIBLE);
    }

    public void showAlert() {
        alertTitle.setVisibility(VISIBLE);
    }

    public void hideAlert() {
        alertTitle.setVisibility(GONE);
    }

    public boolean isAlertVisible() {
        return alertTitle.getVisibility() == VISIBLE;
    }

    public void showAlert(String alertTitle) {
        setAlertTitle(alertTitle);
        this.alertTitle.setVisibility(VISIBLE);
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle.setText(alertTitle);
    }

    public void setAlertBackground(int alertBackground) {
        this.alertTitle.setBackgroundColor(alertBackground);
    }

    public void setAlertBackgroundResource(int background) {
        this.alertTitle.setBackgroundResource(background);
    }

    /**
     * These colour only the item container, not the alert title or the outer layout.
     */
    public void setErrorType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_error));
    }

    public void setNormalType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_normal));
    }

    public void setSourceType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_source));
    }

    public void setDestinationType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_destination));
    }

    /**
     * Toggles collapse and expand of the extra items.
     * If they are expanded, they are collapsed; if they are collapsed, they are expanded.
     **/
    public void toggleExpandCollapse() {
        // The arrow is only touched when there is more than one row, matching the rule in addInfo.
        if (expandedView.getVisibility() == VISIBLE) {
            expandedView.setVisibility(GONE);
            if (infoBoxItemViews.size() > 1)
                infoBoxItemViews.get(0).showArrow();
        } else {
            expandedView.setVisibility(VISIBLE);
            if (infoBoxItemViews.size() > 1)
                infoBoxItemViews.get(0).hideArrow();
        }
    }

    /**
     * Both background overrides send the background to the item container instead of this outer
     * layout.
     */
    @Override
    public void setBackgroundResource(int background) {
        this.infoBoxItems.setBackgroundResource(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.infoBoxItems.setBackgroundColor(color);
    }

    /**
     * For example, with two existing rows and a model of three items, rows 0 and 1 are updated in
     * place and a third row is created. Rows past the model's size stay as they are, because
     * nothing is removed. An empty model changes only the alert title.
     */
    public void refreshData(InfoBoxModel infoBoxModel) {
        setAlertTitle(infoBoxModel.getAlertTitle());
        int size = infoBoxModel.getInfoBoxItemModels().size();
        if (size == 0)
            return;
        for (int i = 0; i < size; i++) {
            InfoBoxItemModel infoBoxItemModel = infoBoxModel.getInfoBoxItemModels().get(i);
            InfoBoxItemView infoBoxItemView = null;
            if (infoBoxItemViews.size() > i) {
                infoBoxItemView = infoBoxItemViews.get(i);
            }
            if (infoBoxItemView == null) {
                // The model is set before addInfo, so the row has its text when it is placed.
                infoBoxItemView = new InfoBoxItemView(mContext).setInfoBoxItemModel(infoBoxItemModel);
                addInfo(infoBoxItemView);
            } else {
                infoBoxItemView.setInfoBoxItemModel(infoBoxItemModel);
            }
        }
    }

    /**
     * Rendering is done by HTMapUtils.createBitmapFromView with the given activity and this view.
     */
    public Bitmap getViewAsBitmap(Activity activity) {
        return HTMapUtils.createBitmapFromView(activity, this);
    }

    // Runs once after the first layout: the listener is removed, then the expand state is toggled
    @SuppressWarnings("deprecation")
    // We handle both cases, so we can suppress deprecated
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        toggleExpandCollapse();
    }
}

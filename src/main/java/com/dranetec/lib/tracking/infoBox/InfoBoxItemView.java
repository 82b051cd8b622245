/*
 * Shows one row of an info box, with a title and an optional icon, a description, extra detail
 * text and an arrow, inflated into this LinearLayout. Starting text and icon can come from XML
 * attributes, which are read before the child views are looked up and applied to them.
 * setInfoBoxItemModel later overwrites them from a model. Containers call showArrow and hideArrow
 * to signal that more rows are hidden.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;

public class InfoBoxItemView extends LinearLayout {

    RelativeLayout parent;
    TextView title;
    ImageView titleIcon;
    TextView description;
    TextView moreDetail;
    ImageView arrow;
    String titleText;
    String descriptionText;
    String moreDetailText;
    int titleDrawableTop;
    InfoBoxItemModel infoBoxItemModel;
    Context mContext;

    public InfoBoxItemView(Context context) {
        this(context, null);
    }

    public InfoBoxItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBoxItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.info_box_item, this, true);
        // The attributes must be read before init, because init applies titleText,
        // descriptionText, moreDetailText and titleDrawableTop.
        initAttributes(context, attrs);
        init();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoBoxItemView);
        titleText = typedArray.getString(R.styleable.InfoBoxItemView_title);
        descriptionText = typedArray.getString(R.styleable.InfoBoxItemView_description);
        // This is 0 when the attribute is absent, and setTitleDrawableTop treats 0 as no icon.
        titleDrawableTop = typedArray.getResourceId(R.styleable.InfoBoxItemView_titleDrawableTop, 0);
        moreDetailText = typedArray.getString(R.styleable.InfoBoxItemView_moreDetail);
        // The TypedArray is recycled only after all reads, because it must not be used after
        // recycle.
        typedArray.recycle();
    }

    private void init() {
        parent = this.findViewById(R.id.parent);
        title = this.findViewById(R.id.info_box_item_title);
        titleIcon = this.findViewById(R.id.info_box_item_title_icon);
        description = this.findViewById(R.id.info_box_item_description);
        moreDetail = this.findViewById(R.id.info_box_item_extra_detail);
        arrow = this.findViewById(R.id.arrow);
        if (!HTTextUtils.isEmpty(titleText))
            this.setTitle(titleText);

        if (!HTTextUtils.isEmpty(descriptionText))
            this.setDescription(descriptionText);

        if (!HTTextUtils.isEmpty(moreDetailText))
            this.setMoreDetail(moreDetailText);

        setTitleDrawableTop(titleDrawableTop);
    }

    /**
     * The title is always replaced, even with an empty value. The description, detail and icon
     * change only when the model has a non-empty value, so values from an earlier model stay when
     * the new one lacks them. It returns this so a new row can be built and filled in one
     * expression.
     */
    public InfoBoxItemView setInfoBoxItemModel(InfoBoxItemModel infoBoxItemModel) {
        this.infoBoxItemModel = infoBoxItemModel;
        this.setTitle(infoBoxItemModel.getTitle());

        if (!HTTextUtils.isEmpty(infoBoxItemModel.getDescription())) {
            this.setDescription(infoBoxItemModel.getDescription());
            // This code only ever makes the description visible; an empty description never hides
            // it again.
            description.setVisibility(VISIBLE);
        }

        if (!HTTextUtils.isEmpty(infoBoxItemModel.getMoreDetail())) {
            this.setMoreDetail(infoBoxItemModel.getMoreDetail());
            showExtraDetail(true);
        }

        // The icon is looked up by resource name through Utils.getDrawableResource. A result of 0
        // leaves the current icon in place.
        if (!HTTextUtils.isEmpty(infoBoxItemModel.getResourceName()))
            setTitleDrawableTop(Utils.getDrawableResource(mContext, infoBoxItemModel.getResourceName()));

        parent.setVisibility(VISIBLE);
        return this;
    }

    public void setTitleDrawableTop(int resId) {
        // A resource id of 0 means no resource, so the current icon is kept.
        if (resId == 0) {
            return;
        }
        titleIcon.setImageResource(resId);
    }

    public void showArrow() {
        arrow.setVisibility(VISIBLE);
    }

    public void hideArrow() {
        // INVISIBLE keeps the arrow's space in the layout, so the row does not shift when the
        // arrow toggles.
        arrow.setVisibility(INVISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setMoreDetail(String moreDetail) {
        this.moreDetail.setText(moreDetail);
    }

    public void showExtraDetail(boolean visible) {
        // Does nothing when the detail view was not found in the inflated layout.
        if (moreDetail == null) {
            return;
        }
        if (visible) {
            moreDetail.setVisibility(VISIBLE);
        } else {
            moreDetail.setVisibility(GONE);
        }
    }

    public boolean isExtraDetailVisible() {
        if (moreDetail != null) {
            return moreDetail.getVisibility() == VISIBLE;
        }
        return false;
    }
}

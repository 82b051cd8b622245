package com.dranetec.lib.placeline;

/**
 * One item of the day's summary: an icon, a title and its value. The empty item stands in while
 * the summary loads.
 */
public class PlacelineSummaryItemModel {
    private final int resId;
    private final String title;
    private final String value;

    public PlacelineSummaryItemModel() {
        this(0, null, null);
    }

    public PlacelineSummaryItemModel(int resId, String title, String value) {
        this.resId = resId;
        this.title = title;
        this.value = value;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}

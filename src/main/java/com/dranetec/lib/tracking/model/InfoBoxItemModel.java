package com.dranetec.lib.tracking.model;

/**
 * One row of an info box: a title, a description, an extra detail and the name of the drawable
 * shown above the title; each may be null.
 */
public class InfoBoxItemModel {
    private final String title;
    private final String description;
    private final String moreDetail;
    private final String resourceName;

    public InfoBoxItemModel(String title, String description, String moreDetail, String resourceName) {
        this.title = title;
        this.description = description;
        this.moreDetail = moreDetail;
        this.resourceName = resourceName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMoreDetail() {
        return moreDetail;
    }

    public String getResourceName() {
        return resourceName;
    }
}

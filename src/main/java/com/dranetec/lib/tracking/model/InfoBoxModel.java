package com.dranetec.lib.tracking.model;

import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.util.List;

/**
 * What an info box shows: its type (which sets its colour), its rows in order, and an alert title
 * above them.
 */
public class InfoBoxModel {

    public enum Type {
        ETA, ACTIVITY, ERROR, SOURCE_SUMMARY, DESTINATION_SUMMARY
    }

    private final Type type;
    private final List<InfoBoxItemModel> infoBoxItemModels;
    private String alertTitle;

    public InfoBoxModel(Type type, List<InfoBoxItemModel> infoBoxItemModels) {
        this.type = type;
        this.infoBoxItemModels = infoBoxItemModels;
    }

    public Type getType() {
        return type;
    }

    public List<InfoBoxItemModel> getInfoBoxItemModels() {
        return infoBoxItemModels;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public InfoBoxModel setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
        return this;
    }

    /**
     * True once an alert title is set.
     */
    public boolean showAlertTitle() {
        return !HTTextUtils.isEmpty(alertTitle);
    }
}

package com.dranetec.lib.placeline.model;

/**
 * One row of the placeline list: its type picks the row's layout (1 circle, 2 line, 3 ellipse,
 * 4 error), its index is the segment it shows.
 */
public abstract class BasePlacelineModel {
    private final int type;
    private final int index;

    protected BasePlacelineModel(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}

package com.dranetec.lib.placeline;

import java.util.Date;

/**
 * Fetches a day's placeline for the attached view.
 */
public interface IPlacelinePresenter<V extends IPlacelineView> {

    void attach(V view);

    void detach();

    /**
     * With isSummaryView set, the day's summary items come along with the rows.
     */
    void fetchPlaceline(Date date, boolean isSummaryView);
}

/*
 * The contract for the activity summary presenter: a view is attached, a day's summary is fetched,
 * and the results go back to that view. The two setters hand map hooks to the implementation.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;

import java.util.Date;

/**
 * Fetches a day's activity summary for the attached view.
 */
public interface IPlacelineActivitySummaryPresenter<V extends IPlacelineActivitySummaryView> {

    void attach(V view);

    void detach();

    boolean isAttached();

    void fetchActivitySummary(Date date);

    /**
     * Named apart from fetchActivitySummary; which date it uses is left to the implementation.
     */
    void refreshData();

    void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter);

    void setMapCallback(MapFragmentCallback mapFragmentCallback);
}

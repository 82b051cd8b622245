package com.dranetec.lib.placeline;

import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.placeline.model.BasePlacelineModel;

import java.util.List;

/**
 * What the placeline presenter hands its view.
 */
public interface IPlacelineView {

    /**
     * The day's summary items, the list rows and the segments the rows' indexes point into.
     */
    void addOrRefreshPlaceline(List<PlacelineSummaryItemModel> placelineSummaryItemModels,
                               List<BasePlacelineModel> placelineModels, List<Segment> segments);

    void fetchPlacelineError(String errorMessage);

    /**
     * The day has no segments.
     */
    void receivedEmptyPolyline();
}

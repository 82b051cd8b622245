package com.dranetec.lib.placeline;

import java.util.List;

/**
 * What the activity summary presenter hands its view.
 */
public interface IPlacelineActivitySummaryView {

    void addSummary(String userName, String summaryTitleText, List<PlacelineSummaryItemModel> placelineSummaryItemModels);

    void fetchActivitySummaryError(String errorMessage);

    void receivedEmptyActivitySummary();
}

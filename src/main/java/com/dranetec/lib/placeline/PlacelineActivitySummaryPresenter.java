/*
 * Fetches a day's placeline through DraneTec.getPlaceline and turns its activity summary into
 * three summary items (drive, walk and stop) for an IPlacelineActivitySummaryView. The view is
 * held from attach until detach. The success callback returns at once when the presenter is not
 * attached, and the error callback only passes the message to the view when it is. One item list
 * is reused for every fetch: createActivitySummary clears and refills it before it goes to
 * addSummary. setMapAdapter, setMapCallback and refreshData do nothing.
 */
package com.dranetec.lib.placeline;

import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.placeline.model.ActivityDetails;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlacelineActivitySummaryPresenter
        implements IPlacelineActivitySummaryPresenter<IPlacelineActivitySummaryView> {
    private static final String TAG = PlacelineActivitySummaryPresenter.class.getSimpleName();
    private IPlacelineActivitySummaryView mView;

    /**
     * The same instance is cleared and refilled on each successful fetch and passed to the view
     * every time.
     */
    private List<PlacelineSummaryItemModel> placelineSummaryItemModels;


    public PlacelineActivitySummaryPresenter() {
        placelineSummaryItemModels = new ArrayList<>();

    }

    @Override
    public void fetchActivitySummary(Date date) {

        DraneTec.getPlaceline(date, new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse successResponse) {
                // A result that arrives after detach is dropped, since mView is null then.
                if (!isAttached()) return;
                // The cast expects a PlacelineDataModel; any other response object type throws
                // ClassCastException.
                PlacelineDataModel placelineDataModel = (PlacelineDataModel) successResponse.getResponseObject();

                // A missing data model and a missing activity summary are both reported as empty,
                // not as an error.
                if (placelineDataModel == null || placelineDataModel.getActivitySummaryModel() == null) {
                    mView.receivedEmptyActivitySummary();
                } else {
                    createActivitySummary(placelineDataModel.getActivitySummaryModel());

                    mView.addSummary(placelineDataModel.getName(), "Here's your day at a glance",
                            placelineSummaryItemModels);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Logged even when detached; the view is told only while attached.
                Log.d(TAG, "onError: " + errorResponse.getErrorMessage());
                if (isAttached()) {
                    mView.fetchActivitySummaryError(errorResponse.getErrorMessage());
                }
            }
        });
    }

    private void createActivitySummary(PlacelineActivitySummaryModel placelineActivitySummaryModel) {
        placelineSummaryItemModels.clear();

        ActivityDetails distanceByActivity = placelineActivitySummaryModel.getDistanceByActivity();
        ActivityDetails durationByActivity = placelineActivitySummaryModel.getDurationByActivity();
        placelineActivitySummaryModel.getStepsByActivity();

        // Distances are formatted with the unit label "km". The drive value is cast to int before
        // formatting, while the walk value is passed as returned.
        PlacelineSummaryItemModel walkPlacelineSummaryModel = new PlacelineSummaryItemModel(R.drawable
                .ic_summary_walk, "WALK",
                Utils.getFormattedDistanceString(distanceByActivity.getWalk(), "km"));
        PlacelineSummaryItemModel drivePlacelineSummaryModel = new PlacelineSummaryItemModel(R.drawable
                .ic_summary_drive, "DRIVE", Utils.getFormattedDistanceString((int)
                distanceByActivity.getDrive(), "km"));
        // The stop item shows a duration, not a distance.
        PlacelineSummaryItemModel stopsPlacelineSummaryModel = new PlacelineSummaryItemModel(R.drawable
                .ic_summary_places, "STOP", Utils.getFormattedDurationString(durationByActivity.getStop()));

        // The list order is drive, walk, stop, which differs from the order the items are built
        // in.
        placelineSummaryItemModels.add(drivePlacelineSummaryModel);
        placelineSummaryItemModels.add(walkPlacelineSummaryModel);
        placelineSummaryItemModels.add(stopsPlacelineSummaryModel);
    }

    @Override
    public void attach(IPlacelineActivitySummaryView placelineActivitySummaryView) {
        // Replaces any earlier view without calling detach on it.
        mView = placelineActivitySummaryView;
    }

    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public boolean isAttached() {
        return mView != null;
    }

    @Override
    public void refreshData() {

        // Do nothing yet
    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter dranetecMapAdapter) {

    }

    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallbackImpl) {

    }
}

/*
 * Connects DraneTec.getPlaceline to the attached view. The callback casts the response to
 * PlacelineDataModel, turns a null model or a null segment list into an empty list, and hands the
 * summary, the rows and the raw segments to the view in a single call. The row and summary
 * builders are static and work from the segment list alone, so they can be tested without a view.
 * mView is the only state, and attach and detach swap it.
 */
package com.dranetec.lib.placeline;

import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UnknownActivityReason;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fetches a day's placeline and turns its segments into the view's rows, in time order: a stop
 * is an ellipse, a trip a line (with a circle where it starts or ends away from a stop), a stretch
 * of unknown activity an error row. With the summary asked for, the day's drive and walk distances
 * and stop time come along, as the activity summary shows them.
 */
public class PlacelinePresenter implements IPlacelinePresenter<IPlacelineView> {
    private static final String TAG = PlacelinePresenter.class.getSimpleName();
    /**
     * Null while detached; any callback that arrives then is dropped.
     */
    private IPlacelineView mView;

    @Override
    public void attach(IPlacelineView view) {
        mView = view;
    }

    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public void fetchPlaceline(Date date, final boolean isSummaryView) {
        DraneTec.getPlaceline(date, new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                // The fetch may finish after detach, so this check has to come before any call to
                // the view.
                if (mView == null) return;
                PlacelineDataModel placeline = (PlacelineDataModel) response.getResponseObject();
                List<Segment> segments = placeline == null || placeline.getSegments() == null
                        ? new ArrayList<Segment>() : placeline.getSegments();
                // The segments are passed along because each row's index i points into this list.
                mView.addOrRefreshPlaceline(isSummaryView ? createSummary(segments)
                        : new ArrayList<PlacelineSummaryItemModel>(), createItems(segments), segments);
                // Sent after the refresh, so the view first gets empty lists and then the empty
                // notice.
                if (segments.isEmpty()) {
                    mView.receivedEmptyPolyline();
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Logged even when no view is attached.
                Log.d(TAG, "onError: " + errorResponse.getErrorMessage());
                if (mView != null) {
                    mView.fetchPlacelineError(errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Drive, walk, then stop, as the activity summary orders them.
     */
    static List<PlacelineSummaryItemModel> createSummary(List<Segment> segments) {
        double drive = 0, walk = 0, stop = 0;
        for (Segment segment : segments) {
            // Type is checked before isStop, and a trip of any type other than drive, walk or on
            // foot adds to none of the three totals.
            if (segment.getType() == UserActivity.ActivityType.DRIVE) {
                drive += segment.getDistance();
            } else if (segment.getType() == UserActivity.ActivityType.WALK
                    || segment.getType() == UserActivity.ActivityType.ON_FOOT) {
                walk += segment.getDistance();
            } else if (segment.isStop()) {
                stop += segment.getDuration();
            }
        }
        // Always holds three items, showing zero values when there are no segments.
        List<PlacelineSummaryItemModel> items = new ArrayList<>();
        items.add(new PlacelineSummaryItemModel(R.drawable.ic_summary_drive, "DRIVE",
                Utils.getFormattedDistanceString(drive, "km")));
        items.add(new PlacelineSummaryItemModel(R.drawable.ic_summary_walk, "WALK",
                Utils.getFormattedDistanceString(walk, "km")));
        items.add(new PlacelineSummaryItemModel(R.drawable.ic_summary_places, "STOP",
                Utils.getFormattedDurationString(stop)));
        return items;
    }

    static List<BasePlacelineModel> createItems(List<Segment> segments) {
        List<BasePlacelineModel> items = new ArrayList<>();
        // For an empty list last is -1, so the loop never runs and no rows are made.
        int last = segments.size() - 1;
        for (int i = 0; i <= last; i++) {
            Segment segment = segments.get(i);
            String start = time(segment.getStartedAt());
            if (segment.isStop()) {
                items.add(new PlacelineItemModel.Ellipse(i, start, time(segment.getEndedAt()), placeName(segment)));
            } else if (segment.isTrip()) {
                // A start circle appears only when no stop comes just before the trip: [trip]
                // gives Circle, Line, Circle, while [stop, trip, stop] gives Ellipse, Line,
                // Ellipse.
                if (i == 0 || !segments.get(i - 1).isStop()) {
                    items.add(new PlacelineItemModel.Circle(i, start, placeName(segment)));
                }
                items.add(new PlacelineItemModel.Line(i, segment.getType(),
                        Utils.getFormattedDistanceString(segment.getDistance(), "km") + " | "
                                + Utils.getFormattedDurationString(segment.getDuration())));
                if (i == last) {
                    // Only a trip that closes the day gets an end circle, and it has no place
                    // name.
                    items.add(new PlacelineItemModel.Circle(i, time(segment.getEndedAt()), null));
                }
            } else {
                // This branch covers segments that are neither stops nor trips; a missing reason
                // is shown as ACTIVITY_UNKNOWN.
                UnknownActivityReason reason = segment.getUnknownReason() != null
                        ? segment.getUnknownReason() : UnknownActivityReason.ACTIVITY_UNKNOWN;
                // Missing times format as empty strings, so this text can be just " - ".
                items.add(new PlacelineItemModel.Error(i, reason, start + " - " + time(segment.getEndedAt())));
            }
        }
        return items;
    }

    private static String time(Date date) {
        // Uses the device's default time zone and English AM/PM, so 14:05 shows as "2:05 PM".
        return date == null ? "" : new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(date);
    }

    private static String placeName(Segment segment) {
        // A null name is passed on to the row as it is.
        return segment.getPlace() == null ? null : segment.getPlace().getName();
    }
}

/*
 * Draws the location sharing panel on the map by a chain of callbacks: refreshViews asks for the
 * current location and adds the hero marker, showTrail optionally adds today's trip trail as a
 * route, and bindBounds fits the map to every point gathered. One points list is passed down the
 * chain, so the bounds cover the marker and the trail together. Each refresh also schedules the
 * next one on the main thread, which keeps the panel redrawing until it is detached or its view is
 * gone.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The location sharing panel (use case 2): the device's location as the pulsing hero marker and,
 * when the map adapter asks for it, today's trail as the route; then the map is bound to both.
 * While the panel is attached and its view stands, this is drawn again every poll period.
 */
public class LocationSharingView extends BaseView {

    /**
     * Handler on the main looper, so the poll runs on the UI thread where the map fragment's views
     * may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            refreshViews();
        }
    };

    public static LocationSharingView getInstance() {
        LocationSharingView view = new LocationSharingView();
        // Type 2 is location sharing in the map fragment's use case numbering.
        view.setType(2);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshViews();
    }

    /**
     * Runs when the view exists and again when the map is ready; what is drawn before the map is
     * ready is dropped by the map fragment.
     */
    @Override
    public void refreshViews() {
        // Dropping any pending poll first means that a refresh from onViewCreated or from the map
        // leaves one poll scheduled, not two.
        handler.removeCallbacks(poll);
        if (!isViewAttached() || !isViewCreated()) {
            return;
        }
        // Scheduled before the location request, so the next poll runs even when the request fails
        // or never answers.
        handler.postDelayed(poll, BuildConfig.POLL_TIMER_DURATION);
        final List<LatLng> points = new ArrayList<>();
        DraneTec.getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                Location location = (Location) response.getResponseObject();
                // The view can detach while the request runs, so attachment is checked again
                // before touching the map fragment.
                if (location != null && isViewAttached()) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    mMapFragmentView.addOrUpdateMarker(new MarkerModel(latLng, null, null,
                            R.drawable.ic_hero_marker, DraneTec.getUserId(), MarkerModel.Type.HERO, null)
                            .setAnimate(true));
                    points.add(latLng);
                }
                // Runs on a null location too, since the trail alone may still give bounds.
                showTrail(points);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                showTrail(points);
            }
        });
    }

    private void showTrail(final List<LatLng> points) {
        // Without an adapter, or when the adapter turns the trail off, the marker alone sets the
        // bounds.
        if (mDraneTecMapAdapter == null || !mDraneTecMapAdapter.showTrailingPolyline()) {
            bindBounds(points);
            return;
        }
        DraneTec.getPlaceline(new Date(), new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                PlacelineDataModel placeline = (PlacelineDataModel) response.getResponseObject();
                List<LatLng> trail = new ArrayList<>();
                if (placeline != null && placeline.getSegments() != null) {
                    for (Segment segment : placeline.getSegments()) {
                        // Only trip segments with a non-empty encoded series add points; stops and
                        // empty trips add none.
                        if (segment.isTrip() && !HTTextUtils.isEmpty(segment.getLocationTimeSeries())) {
                            trail.addAll(TimeAwarePolylineUtils.getLatLngList(segment.getLocationTimeSeries()));
                        }
                    }
                }
                if (!trail.isEmpty() && isViewAttached()) {
                    // false leaves the route without its end cap.
                    mMapFragmentView.addRoutePolyline(trail, false);
                    points.addAll(trail);
                }
                bindBounds(points);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // A failed placeline request still fits the map to the marker, if there is one.
                bindBounds(points);
            }
        });
    }

    private void bindBounds(List<LatLng> points) {
        // An empty list is skipped: with no location and no trail there is nothing to fit.
        if (!points.isEmpty() && isViewAttached()) {
            mMapFragmentView.setMapBoundsLatLng(points);
        }
    }
}

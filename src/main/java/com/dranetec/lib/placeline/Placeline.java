/*
 * Shows one day's placeline: a list inflated from placeline_fragment_new and added under the map
 * as the bottom view, plus a drawing on the map of the segment that is selected. It asks a
 * PlacelinePresenter for the day held in mCalendar through fetchPlaceline, and
 * addOrRefreshPlaceline refills the shared summary, model and segment lists and then selects
 * segment 0. The CTA button steps mCalendar one day back or forward, or opens a date picker. Each
 * change cuts the summary to one placeholder item, fetches again and scrolls the list to the top.
 * The presenter is attached in onAttach and detached in detachView, and map drawing only happens
 * while mMapFragmentView is set.
 */
package com.dranetec.lib.placeline;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Placeline extends BaseView implements DatePickerDialog.OnDateSetListener,
        IPlacelineView, PlacelineAdapter.ItemClickListener {
    private static final String TAG = Placeline.class.getSimpleName();
    /**
     * Created in the constructor, attached in onAttach and detached in detachView.
     */
    IPlacelinePresenter<IPlacelineView> mPresenter;
    /* Placeline recycler view is added at bottom of map view */
    RelativeLayout mPlacelineRecyclerViewLayout;
    /* Placeline Recycler view adapter */
    PlacelineAdapter mPlacelineAdapter;
    // Placelines recycler view
    RecyclerView mPlacelineRecyclerView;
    // Placeline summary items list
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels;
    // Placeline items list
    List<BasePlacelineModel> mPlacelineModels;
    // Reference to placeline segments returned by server
    List<Segment> mSegments;
    /**
     * Passed to the presenter when fetching the placeline
     */
    boolean isSummaryView;
    // Calendar instance with selected date
    Calendar mCalendar;
    // Calendar instance with today's date
    Calendar mTodayCalendar;
    // Date format for showing date on calendar CTA button
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    // index of the last selected segment
    private int previousIndex = -1;

    /**
     * Only sets up lists and state here; views are built in onCreateView.
     */
    public Placeline() {
        mPlacelineSummaryItemModels = new ArrayList<>();
        mPlacelineModels = new ArrayList<>();
        mSegments = new ArrayList<>();
        mPresenter = new PlacelinePresenter();
        isSummaryView = true;
        // Replaced again in onCreateView. mTodayCalendar is never reset, so it stays at the moment
        // this instance was made and the arrow logic measures "today" from that time.
        mCalendar = Calendar.getInstance(TimeZone.getDefault());
        mTodayCalendar = Calendar.getInstance(TimeZone.getDefault());
    }

    /**
     * Puts "type" 3 in the arguments, the same value onCreateView passes to setType.
     */
    public static Placeline newInstance() {
        Placeline placeline = new Placeline();
        Bundle args = new Bundle();
        args.putInt("type", 3);
        placeline.setArguments(args);
        return placeline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,savedInstanceState);

        // Inflated with no parent; initView later hands this layout to addBottomView.
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlacelineRecyclerViewLayout = (RelativeLayout) layoutInflater.inflate(R.layout
                .placeline_fragment_new, null);

        // Must run after the inflation above, because initView looks up the recycler view inside
        // mPlacelineRecyclerViewLayout.
        initView(view);
        setType(3);

        // Every view creation resets the selected day to now and fetches that day's placeline.
        mCalendar = Calendar.getInstance();
        mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);

        return view;
    }

    /* Called from onCreateView */
    private void initView(View view) {
        mPlacelineRecyclerView = mPlacelineRecyclerViewLayout.findViewById(R.id
                .placeline_recycler_view);

        // The adapter is set on the recycler view before the layout is added below the map.
        initPlacelineRecyclerView();
        addBottomView(mPlacelineRecyclerViewLayout);

        // The view needs focus so that the key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                // Only a back-key ACTION_DOWN is handled. It hides the map back button and scrolls
                // the list to the top, then reports the callback's result as whether the key was
                // consumed; with no callback it returns false, so the key is not consumed.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mMapFragmentView != null) {
                            mMapFragmentView.hideBackButton();
                        }
                        mPlacelineRecyclerView.scrollToPosition(0);
                        if(mMapFragmentCallback != null){
                            return mMapFragmentCallback.onPlacelineViewClosed();
                        }
                        return false;
                    }
                }
                return false;
            }
        });

        AnimationUtils.expand(mPlacelineRecyclerViewLayout);

        // The callback is told only after the bottom view has been added and expanded.
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onPlacelineViewShown();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The CTA button is configured only after the base view exists.
        setupCTAButton();
    }

    private void setupCTAButton() {
        setCTAButtonArrowVisibility(true);
        showCTAButton();
        setCTAButtonTitle("TODAY");
        setCTATitleIconResource(R.drawable.ic_calendar);
        setCTAButtonClickListener(new CTAButton.OnClickListener() {
            @Override
            public void onTitleButtonClick() {


                // The picker opens on mCalendar's current day, and setMaxDate blocks days after
                // now. The chosen date comes back through onDateSet.
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), Placeline.this,
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }

            @Override
            public void onLeftButtonClick() {
                // Steps back one day. The title reads TODAY when the day, month and year match
                // today's.
                mCalendar.add(Calendar.DATE, -1);

                if (mCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH)
                        && mCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)
                        && mCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
                    setCTAButtonTitle("TODAY");
                } else {
                    setCTAButtonTitle(dateFormat.format(mCalendar.getTime()));
                }
                // The summary is cut to one empty PlacelineSummaryItemModel until
                // addOrRefreshPlaceline replaces it.
                mPlacelineSummaryItemModels.clear();
                mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
                mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
                mPlacelineRecyclerView.scrollToPosition(0);
                mPlacelineAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRightButtonClick() {
                // diff counts the days to today, across months too. Two days back, diff 2 moves
                // one day on and shows the date; one day back, diff 1 moves to today and shows
                // TODAY; on today, diff 0 changes nothing and skips the fetch.
                int diff = (int) Math.round((mTodayCalendar.getTimeInMillis()
                        - mCalendar.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);

                // Rounding absorbs gaps that aren't whole days: 1.96 days rounds to 2, and a few
                // minutes' gap on today rounds to 0.
                mCalendar.add(Calendar.DATE, diff > 0 ? 1 : 0);

                String dateStr = (diff > 1) ? dateFormat.format(mCalendar.getTime()) : "TODAY";
                setCTAButtonTitle(dateStr);

                if (diff == 0) {
                    return;
                }
                mPlacelineSummaryItemModels.clear();
                mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
                mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
                mPlacelineRecyclerView.scrollToPosition(0);
                mPlacelineAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attached here, before onCreateView calls fetchPlaceline.
        mPresenter.attach(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // After the first call mMapFragmentView is null, so a second call returns here and doesn't
        // detach the presenter again.
        if (!isViewAttached()) {
            return;
        }
        mPlacelineRecyclerView.scrollToPosition(0);
        mPresenter.detach();
        mMapFragmentView = null;
    }

    /**
     * Method to initialize place-line recycler view.
     */
    private void initPlacelineRecyclerView() {
        // Guarantees at least one placeholder summary item before the adapter is built.
        if (mPlacelineSummaryItemModels.isEmpty())
            mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPlacelineRecyclerView.setLayoutManager(layoutManager);
        // Later updates clear and refill mPlacelineModels and mPlacelineSummaryItemModels in place
        // and then call notifyDataSetChanged, instead of swapping in new lists.
        mPlacelineAdapter = new PlacelineAdapter(mContext, mPlacelineModels, mPlacelineSummaryItemModels, this);
        mPlacelineRecyclerView.setAdapter(mPlacelineAdapter);
    }

    @Override
    public void onItemClick(int itemPosition, int segmentIndex) {

        // Out-of-range indexes, a detached view, and a repeat of the last selection are ignored, so
        // the map is not redrawn.
        if (segmentIndex < 0 || segmentIndex >= mSegments.size() || !isViewAttached()) {
            return;
        }

        if (previousIndex == segmentIndex) {
            return;
        }

        // add new selection
        Segment segment = mSegments.get(segmentIndex);
        // A segment that is neither a trip nor a stop draws nothing, yet is still recorded as the
        // selection.
        if (segment.isTrip()) {
            addPolyline(segment);
        } else if (segment.isStop()) {
            addMarker(segment);
        }
        // Recorded even when addMarker or addPolyline returned early without drawing, so tapping
        // the same segment again does not retry.
        previousIndex = segmentIndex;
    }

    private void addMarker(Segment segment) {
        // A stop without a place or location returns before clearMap, so the previous drawing
        // stays on the map.
        if (segment.getPlace() == null
                || segment.getPlace().getLocation() == null) {
            return;
        }

        // Clearing first leaves only this stop's source marker on the map.
        mMapFragmentView.clearMap();
        LatLng latLng = segment.getPlace().getLocation().getLatLng();
        MarkerModel markerModel = new MarkerModel(latLng, null, null,
                R.drawable.source_marker, null, MarkerModel.Type.SOURCE, null);
        mMapFragmentView.addOrUpdateMarker(markerModel);
        mMapFragmentView.bindMapBound(true);
    }

    private void addPolyline(Segment segment) {
        // The map is cleared before the points are checked, so a trip with no time series ends up
        // as an empty map.
        mMapFragmentView.clearMap();

        List<LatLng> latLngs = new ArrayList<>();
        if (!HTTextUtils.isEmpty(segment.getLocationTimeSeries())) {
            latLngs = TimeAwarePolylineUtils.getLatLngList(segment.getLocationTimeSeries());
        }

        if (latLngs.isEmpty()) {
            return;
        }

        mMapFragmentView.addRoutePolyline(latLngs, true);
        mMapFragmentView.bindMapBound(true);
    }

    @Override
    public void refreshViews() {
        // Nothing yet
    }

    @Override
    public void addOrRefreshPlaceline(List<PlacelineSummaryItemModel> placelineSummaryItemModels, List<BasePlacelineModel> placelineModels, List<Segment> segments) {
        // Lists are cleared and refilled in place, not replaced.
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.addAll(placelineSummaryItemModels);
        mPlacelineModels.clear();
        mPlacelineModels.addAll(placelineModels);
        // Resets the adapter's selection to the first item for the new data.
        mPlacelineAdapter.setSelectedItem(0);
        mPlacelineAdapter.notifyDataSetChanged();
        // mSegments must be refilled before the onItemClick call below, which checks the index
        // against its size.
        mSegments.clear();
        mSegments.addAll(segments);
        // Shows the new day's first segment; an empty day has none, and receivedEmptyPolyline
        // clears the map.
        previousIndex = -1;
        onItemClick(0,0);
    }

    @Override
    public void fetchPlacelineError(String errorMessage) {

    }

    @Override
    public boolean isViewAttached() {
        // Attachment means holding the map view reference, which detachView sets to null.
        return mMapFragmentView != null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only the date changes, and the hour and minute of mCalendar are kept. month is
        // zero-based, as Calendar expects.
        mCalendar.set(year, month, dayOfMonth);
        // Always shows the formatted date, even when today is picked; only the arrow buttons show
        // TODAY.
        setCTAButtonTitle(dateFormat.format(mCalendar.getTime()));
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
        mPlacelineRecyclerView.scrollToPosition(0);
        mPlacelineAdapter.notifyDataSetChanged();
    }

    @Override
    public void receivedEmptyPolyline() {
        if (isViewAttached()) {
            // Clears the map only while the map view reference is held.
            mMapFragmentView.clearMap();
        }

    }

    @Override
    public void removeBottomItems() {
    }

    @Override
    public void moveCamera(LatLng currentlocation) {
        // Nothing to do
    }

    @Override
    public MarkerModel getInfoWindowModel(KeyPair markerId) {
        return null;
    }

    @Override
    public void showBottomView() {
    }

    /**
     * Listener to the click events on infoWindow.
     *
     * @param markerId Marker Id
     */
    @Override
    public void onMarkerInfoWindowClick(KeyPair markerId) {

    }

    /**
     * Listener to click event on Marker.
     *
     * @param markerId Marker Id
     */
    @Override
    public void onMarkerClick(KeyPair markerId, Marker marker) {
    }

    @Override
    public void clearView() {
    }
}

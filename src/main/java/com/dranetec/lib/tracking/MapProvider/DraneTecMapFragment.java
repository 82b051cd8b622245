/*
 * Hosts a Google map with a swappable bottom fragment, and keeps markers, pulse rings, route
 * polylines and the camera in step with whichever use-case view is attached. A use-case view is
 * chosen through setUseCaseType or setUseCase. It then drives the map through addOrUpdateMarker,
 * addRoutePolyline, addExpectedRoutePolyline and bindMapBound. Map events go both to that view and
 * to the optional MapFragmentCallback. Markers, their pixel sizes, anchors and pulse animators are
 * held in an HTMapModel keyed by KeyPair, which onCameraIdle reads to reposition info windows.
 * Many entry points return early until onMapReady has stored the map and the activity is still
 * running.
 */
package com.dranetec.lib.tracking.MapProvider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.consumer.models.HTMapModel;
import com.dranetec.lib.internal.consumer.models.HTMarker;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.consumer.view.MarkerAnimation;
import com.dranetec.lib.internal.consumer.view.PlaceSelector.PlaceSelector;
import com.dranetec.lib.internal.consumer.view.RippleView;
import com.dranetec.lib.internal.consumer.view.TouchableSupportMapFragment;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.placeline.Placeline;
import com.dranetec.lib.placeline.PlacelineActivitySummaryView;
import com.dranetec.lib.tracking.BottomSheetErrorDialog;
import com.dranetec.lib.tracking.UseCase.LocationSharing.LocationSharingView;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingView;
import com.dranetec.lib.tracking.UseCase.Transport.TransportTrackingView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the map's ready, click, camera-idle, marker, info-window and load listener, registered
 * in onMapReady. It is also the listener for the place selector and the bound button.
 */
public class DraneTecMapFragment extends Fragment implements MapFragmentView, OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener, PlaceSelector.PlaceSelectorViewListener, PlaceSelector.ButtonListener, View.OnClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Log tag for both Log and HyperLog output.
     */
    private static final String TAG = "DraneTecMapFragment";
    /**
     * Zoom used when a fit has a single point. onCameraIdle overwrites it with the live zoom, and
     * bindMapBound raises it to at least 16 before use.
     */
    Float mCameraZoom = 17.0f;
    BaseView mBaseView;
    View mParentView;
    DraneTecMapAdapter mDraneTecMapAdapter;
    RelativeLayout mRelativeLayout;
    FrameLayout mBottomContainer;
    ImageView mBackground;
    RippleView mBackButton;
    FloatingActionButton mBoundButton;
    /**
     * Peak size of the pulse ring around animated hero markers, passed to
     * GroundOverlay.setDimensions. onCameraIdle recomputes it from the zoom so the ring looks
     * roughly the same size at any zoom.
     */
    private int mRippleRadius = 160;
    /**
     * Device location fetched asynchronously in onCreateView; stays null until that callback
     * succeeds.
     */
    LatLng firstLatLng;
    /**
     * Begun in onCreateView; bottom fragments are instead added through a fresh transaction in
     * addBottomFragment.
     */
    FragmentTransaction mFragmentTransaction;
    /**
     * Numeric use case, 0 to 5, as mapped in setUseCaseType; gestures, bounds fitting and touch
     * handling branch on it.
     */
    private int useCaseType;
    private GoogleMap mMap;
    /**
     * Both polylines are created lazily by their add methods and set back to null by clearMap
     * after removal.
     */
    Polyline mExpectedRoutePolyline, mRoutePolyline;
    /**
     * Custom markers kept here so clearView can put them back after the map is wiped.
     */
    List<MarkerModel> customMarkerModels = new ArrayList<>();
    HTMapModel mHTMapModel;
    /**
     * Points chosen by setMapBoundsLatLng. When empty, bindMapBound fits every non-info marker
     * instead.
     */
    List<LatLng> mSelectedMarkersForMapBound;
    /**
     * Set on any touch of the map so automatic fitting stops fighting the user. The bound button,
     * a marker click or bindMapBound(true) clear it.
     */
    boolean mUserInteractionDisableMapBound;
    private BottomSheetErrorDialog bottomSheetDialog;
    MapFragmentCallback mMapFragmentCallback;
    VisibleRegion mVisibleRegion;
    Projection mProjection;
    Point mRightBottom;
    private ImageView mChooseOnMapMarkerImage;

    /**
     * Pixel position of the visible region's bottom-right corner, which is taken as the map's
     * width and height for anchor calculations.
     */
    int mWidth;
    int mHeight;
    /**
     * True while a fit animation started by bindMapBound is running. onCameraIdle and onTouchDown
     * reset it, and bindMapBound skips new fits while it is set.
     */
    boolean isZooming;

    //region Core Framework Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept because initView and the key listener both work on it.
        mParentView = inflater.inflate(R.layout.dranetec_map_fragment, container, false);

        // The result arrives later; onMapReady and the place selector use it only if it is already
        // set by then.
        DraneTec.getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                Location mLastLocation = (Location) response.getResponseObject();
                if (mLastLocation != null)
                    firstLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            }

            @Override
            public void onError(ErrorResponse errorResponse) {

            }
        });

        // The root must be focusable and focused to receive the hardware back key through the
        // listener below.
        mParentView.setFocusableInTouchMode(true);
        mParentView.requestFocus();
        // Back handling: the callback may consume the key; otherwise the activity's own back press
        // runs and the key is consumed. Any other key or action falls through with false.
        mParentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // This if has no braces, so it guards only the nested if; a null callback
                        // goes straight to the activity check.
                        if (mMapFragmentCallback != null)

                            if (mMapFragmentCallback.onBackButtonPressed()) {
                                return true;
                            }

                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Must run after inflation, because initView looks up child views and the nested map
        // fragment inside mParentView.
        initView();

        mFragmentTransaction = getChildFragmentManager().beginTransaction();

        return mParentView;

    }

    /**
     * Wires the nested map fragment and the overlay controls. The map itself arrives later in
     * onMapReady.
     */
    private void initView() {
        TouchableSupportMapFragment supportMapFragment =
                (TouchableSupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map);

        // The touchable map fragment reports raw touches back through onTouchDown and onTouchUp.
        supportMapFragment.setCallback(this);
        supportMapFragment.getMapAsync(this);

        mRelativeLayout = mParentView.findViewById(R.id.bottom_sliding_up_panel);
        mBottomContainer = mParentView.findViewById(R.id.bottom_container);
        mBackground = mParentView.findViewById(R.id.background);
        mBackButton = mParentView.findViewById(R.id.back_button);

        // Back ripple order: the attached use-case view handles it first; if not consumed, the
        // callback or else the activity handles it. For the placeline type (3) the close is then
        // reported and the button hidden.
        mBackButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                if (mBaseView != null) {
                    if (mBaseView.onBackButtonClicked()) {
                        return;
                    }
                }

                // The activity back press runs when there is no callback or the callback returns
                // false.
                if (mMapFragmentCallback == null || !mMapFragmentCallback.onBackButtonPressed()) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                // This runs even after the activity back press above, so placeline closing is
                // always reported once the base view did not consume the click.
                if (mBaseView != null) {
                    // Placeline view
                    if (mBaseView.getType() == 3) {
                        if (mMapFragmentCallback != null) {
                            mMapFragmentCallback.onPlacelineViewClosed();
                        }
                        hideBackButton();
                    }
                }
            }
        });

        mBoundButton = mParentView.findViewById(R.id.bound_button);
        mBoundButton.setOnClickListener(this);

        mChooseOnMapMarkerImage = mParentView.findViewById(R.id.choose_on_map_marker);

        // Default adapter; setMapAdapter replaces it and forwards the new one to the current view.
        mDraneTecMapAdapter = new DraneTecMapAdapter(getContext());
    }

    /**
     * Shows an error sheet as a child fragment tagged "error"; its button reaches
     * onErrorButtonClicked.
     */
    public void showErrorBottomSheet(String errorMessage, String buttonText) {
        bottomSheetDialog = BottomSheetErrorDialog.newInstance(errorMessage, buttonText);
        bottomSheetDialog.show(getChildFragmentManager(), "error");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initialize();
    }

    /**
     * Keeps an existing marker model across re-attaches but resets the selected-bounds list each
     * time.
     */
    private void initialize() {
        if (mHTMapModel == null)
            mHTMapModel = new HTMapModel();

        mSelectedMarkersForMapBound = new ArrayList<>();
    }

    //endregion

    //region OnClickListern

    @Override
    public void onClick(View view) {

        // Reset bound: forget any chosen points, re-enable automatic fitting and fit everything
        // again. Zoom 15 matters only for single-point fits, which are raised to 16 anyway.
        if (view.getId() == mBoundButton.getId()) {
            mSelectedMarkersForMapBound.clear();

            mUserInteractionDisableMapBound = false;
            mCameraZoom = 15.0f;
            bindMapBound();
            // Hidden as INVISIBLE rather than GONE, so the button keeps its layout space.
            hideResetBoundButton(false);
        }

    }
    //endregion

    //region OnMapReady Callback

    @Override
    public void onCameraIdle() {
        // Called after every camera move, including fits started by bindMapBound, so it also ends
        // the isZooming lock.
        if (!isMapAndActivityAlive())
            return;

        isZooming = false;

        mCameraZoom = mMap.getCameraPosition().zoom;

        // The place selector tracks the map centre as the chosen location.
        if (mBaseView instanceof PlaceSelector) {
            mBaseView.onCameraIdle(mMap.getCameraPosition().target);
        }

        // Rounds the zoom to the nearest 0.5. For zoom 16.3: 163 / 5 = 32.6, rounded to 33, times
        // 5 is 165, over 10 is 16.5.
        double mRippleZoomRoundToFive = Math.round(mCameraZoom * 10 / 5.0f) * 5;
        mRippleZoomRoundToFive = mRippleZoomRoundToFive / 10;

        // Whole zooms give 10·2^(20−z), so zoom 17 gives 80. Half zooms use the lower whole zoom
        // minus a quarter, so 16.5 gives 160 − 40 = 120. Each zoom step in doubles the ring's size
        // on the ground.
        if ((int) mRippleZoomRoundToFive == mRippleZoomRoundToFive) {
            mRippleRadius = (int) (10 * Math.pow(2, 20 - (float) mRippleZoomRoundToFive));
        } else {
            mRippleRadius = (int) (10 * Math.pow(2, 20 - (int) mRippleZoomRoundToFive));
            mRippleRadius = mRippleRadius - mRippleRadius / 4;
        }


        mProjection = mMap.getProjection();
        mVisibleRegion = mProjection.getVisibleRegion();

        // The nearRight corner's screen position gives the map's pixel width and height, which the
        // anchor maths below needs.
        mRightBottom = mProjection.toScreenLocation(mVisibleRegion.nearRight);

        mWidth = mRightBottom.x;
        mHeight = mRightBottom.y;

        if (mHTMapModel == null)
            return;

        // Only the first info window processed sets these, so every later window is tested for
        // overlap against that first one.
        Point mPrevScreenPosition, mPrevScreenSize;
        float[] mPrevAnchor = new float[2];
        mPrevScreenPosition = mPrevScreenSize = null;

        for (Map.Entry<KeyPair, HTMarker> htMarkerEntry : mHTMapModel.getHtMarkerHashMap().entrySet()) {
            HTMarker htMarker = htMarkerEntry.getValue();
            KeyPair keyPair = htMarkerEntry.getKey();

            // Restarting the pulse picks up the new mRippleRadius for the current zoom.
            if (htMarker != null && MarkerModel.Type.HERO.equals(keyPair.getType())) {
                if (htMarker.isAnimate())
                    startPulse(true, keyPair);
            }

            if (htMarker != null && isInfoWindow(keyPair.getType())) {
                // HERO_INFO entries are stored with a null marker by getInfoWindow, so they pass
                // here and use their hero marker instead.
                if (htMarker.getMarker() != null || MarkerModel.Type.HERO_INFO.equals(keyPair.getType())) {

                    Marker marker = htMarker.getMarker();

                    KeyPair heroMarkerKeyPair = new KeyPair(keyPair.getId(), MarkerModel.Type.HERO);
                    HTMarker heroMarker = mHTMapModel.getHTMarker(heroMarkerKeyPair);

                    // A hero's info window is handled only while it is actually open on the hero
                    // marker.
                    if (heroMarker != null && MarkerModel.Type.HERO_INFO.equals(keyPair.getType())) {
                        marker = heroMarker.getMarker();

                        if (!marker.isInfoWindowShown())
                            continue;
                    }

                    // A HERO_INFO entry whose hero marker is gone has no marker to place.
                    if (marker == null)
                        continue;

                    // Anchor from the previous pass, used as the start of the anchor animation;
                    // null means it is applied without animation.
                    float[] mOriginalAnchor = htMarker.getAnchor();

                    Point mInfoWindowCoordinates = mProjection
                            .toScreenLocation(marker.getPosition());

                    // Chooses anchor fractions from the marker's screen position and the map size
                    // so the window stays inside the visible area.
                    float[] mnewAnchor = HTMapUtils.calculateAnchorPoints(mProjection, marker, mWidth, mHeight);

                    if (mPrevScreenPosition != null && mPrevScreenSize != null) {

                        // Screen rectangle of this window: top-left is the marker point minus
                        // anchor times size. For example, point (300, 400), anchor (1, 1) and a
                        // 200×80 window give (100, 320) to (300, 400).
                        Point mCurrentInfoTopLeft = new Point((int) (mInfoWindowCoordinates.x - mnewAnchor[0] * htMarker.getWidth()),
                                (int) (mInfoWindowCoordinates.y - mnewAnchor[1] * htMarker.getHeight()));
                        Point mCurrentInfoBottomRight = new Point(mCurrentInfoTopLeft.x + htMarker.getWidth(),
                                mCurrentInfoTopLeft.y + htMarker.getHeight());

                        boolean isOverlappingWithPrevInfoWindow = HTMapUtils.isInfoWindowOverLapping(
                                mPrevScreenPosition,
                                mPrevScreenSize,
                                mCurrentInfoTopLeft,
                                mCurrentInfoBottomRight);

                        // On overlap, the window is mirrored to the other side of its marker on
                        // one axis. If the horizontal anchors match, u becomes 1−u; otherwise, if
                        // the vertical anchors match, v is flipped.
                        if (isOverlappingWithPrevInfoWindow) {

                            if (mPrevAnchor[0] == mnewAnchor[0]) {
                                mnewAnchor[0] = 1 - mnewAnchor[0];
                            } else if (mPrevAnchor[1] == mnewAnchor[1]) {
                                mnewAnchor[1] = 1 - mnewAnchor[1];
                            }
                        }

                    } else {

                        // This is the first info window: it is remembered as the reference
                        // rectangle and is not moved.
                        mPrevAnchor = mnewAnchor;
                        mPrevScreenPosition = new Point((int) (mInfoWindowCoordinates.x - mnewAnchor[0] * htMarker.getWidth()),
                                (int) (mInfoWindowCoordinates.y - mnewAnchor[1] * htMarker.getHeight()));
                        mPrevScreenSize = new Point(mPrevScreenPosition.x + htMarker.getWidth(),
                                mPrevScreenPosition.y + htMarker.getHeight());
                    }

                    // A hero's info window is moved through the hero marker's info-window anchor,
                    // so both anchors are converted from info-view fractions into hero-marker
                    // units first.
                    if (MarkerModel.Type.HERO_INFO.equals(keyPair.getType())) {

                        float[] mLastAnchor = getInfoWindowAnchor(mOriginalAnchor[0], mOriginalAnchor[1], htMarker.getWidth(), htMarker.getHeight(), heroMarker.getWidth(), heroMarker.getHeight());

                        float[] mnewHeroAnchor = getInfoWindowAnchor(mnewAnchor[0], mnewAnchor[1], htMarker.getWidth(), htMarker.getHeight(), heroMarker.getWidth(), heroMarker.getHeight());

                        setNewAnchor(marker, mLastAnchor, mnewHeroAnchor, true);
                    } else
                        setNewAnchor(marker, mOriginalAnchor, mnewAnchor, false);

                    // Stores the new anchor so the next camera idle animates from here.
                    htMarkerEntry.setValue(htMarker.setAnchor(mnewAnchor));
                }
            }
        }

        // The callback is told last, after anchors and pulses have been updated.
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onCameraIdleCallback(getContext(), mMap);
        }
    }

    /**
     * The four info types are map entries that describe info windows, not standalone markers.
     * bindMapBound skips them and createMarker does not force their z-index to 5.
     */
    private boolean isInfoWindow(MarkerModel.Type type) {
        return MarkerModel.Type.HERO_INFO.equals(type) ||
                MarkerModel.Type.EXPECTED_INFO.equals(type) ||
                MarkerModel.Type.SOURCE_INFO.equals(type) ||
                MarkerModel.Type.CUSTOM_INFO.equals(type);
    }

    /**
     * mInfoWindow selects which anchor to change: the info-window anchor or the marker's own icon
     * anchor.
     */
    private void setNewAnchor(Marker marker, float[] mOriginalAnchor, float[] mnewAnchor, boolean mInfoWindow) {
        if (mOriginalAnchor != null)
            MarkerAnimation.interpolateAnchor(marker, mOriginalAnchor, mnewAnchor, mInfoWindow);
        else {
            if (mInfoWindow)
                marker.setInfoWindowAnchor(mnewAnchor[0], mnewAnchor[1]);
            else
                marker.setAnchor(mnewAnchor[0], mnewAnchor[1]);
        }
    }

    /**
     * Always animates the icon anchor; it needs a non-null starting anchor.
     */
    private void setNewAnchor(Marker marker, float[] mOriginalAnchor, float[] mnewAnchor) {
        MarkerAnimation.interpolateAnchor(marker, mOriginalAnchor, mnewAnchor, false);
    }

    /**
     * Map taps are reported to the callback; in the place selector they also recentre the map on
     * the tap at the current zoom.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapClick(getContext(), mMap);
        }

        if (isMapAndActivityAlive() && mBaseView instanceof PlaceSelector) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
        }
    }

    /**
     * Any marker click re-enables automatic fitting. The click is forwarded to the view and, for
     * HERO and EXPECTED types, to the callback.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        mUserInteractionDisableMapBound = false;

        // Markers created by addOrUpdateMarker carry their KeyPair as the tag; untagged markers
        // skip the forwarding.
        Object markerObject = marker.getTag();

        if (markerObject != null) {

            KeyPair keyPair = (KeyPair) markerObject;

            if (mBaseView != null) {

                if (isInfoWindow(keyPair.getType())) {
                    mBaseView.onMarkerClick(keyPair, marker);
                } else {
                    mBaseView.onMarkerClick(keyPair, marker);
                }
            }

            if (mMapFragmentCallback != null) {

                switch (keyPair.getType()) {
                    case HERO:
                        mMapFragmentCallback.onHeroMarkerClicked(getContext(), keyPair.getId(), marker);
                        break;
                    case EXPECTED:
                        mMapFragmentCallback.onExpectedPlaceMarkerClicked(getContext(), keyPair.getId(), marker);
                        break;
                }
            }

        }

        // Returning true suppresses the map's default click behaviour, so the info window is
        // opened here explicitly.
        marker.showInfoWindow();

        return true;
    }

    //endregion

    //region OnMapReady Callback
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first so isMapAndActivityAlive passes and the steps below can use the map.
        mMap = googleMap;
        // onMapLoaded will forward the load event to the callback.
        mMap.setOnMapLoadedCallback(this);

        // Initial camera order: the adapter's state, then the location from onCreateView, then
        // DraneTec's saved location at zoom 15. firstLatLng arrives asynchronously and may still
        // be null here.
        if (isMapAndActivityAlive())
            if (mDraneTecMapAdapter != null) {

                if (mDraneTecMapAdapter.getMapFragmentInitialState(getContext()) != null)
                    mMap.moveCamera(mDraneTecMapAdapter.getMapFragmentInitialState(getContext()));

                else if (firstLatLng != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, 15));

                } else if (DraneTec.getSavedCurrentLocation() != null && !DraneTec.getSavedCurrentLocation().isLocationNull()) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DraneTec.getSavedCurrentLocation().getLatLng(), 15f));
                }
            }

        // Lets the current use-case view redraw its markers now that the map exists.
        if (mBaseView != null)
            mBaseView.refreshViews();

        if (mMap == null)
            return;

        if (mDraneTecMapAdapter != null) {
            mMap.setTrafficEnabled(mDraneTecMapAdapter.showTrafficLayer());
        }

        // Registered only after the initial camera move; the first camera position is therefore
        // not reported to onCameraIdle.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnInfoWindowClickListener(this);

        // Applies the bundled map_style raw resource.
        setMapStyle(R.raw.map_style);
        setMapGestures();

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapReadyCallback(getContext(), mMap);
        }

    }

    /**
     * Returns false when the map isn't ready, the id is 0 or the resource is missing. A style that
     * fails to parse is only logged and still returns true.
     */
    public boolean setMapStyle(int mapStyleId) {

        if (!isMapAndActivityAlive())
            return false;
        if (mapStyleId == 0)
            return false;
        try {
            boolean success = mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getContext(), mapStyleId));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }

            return true;

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);

            return false;
        }

    }

    /**
     * Sets the my-location layer and the fixed UI: rotate, scroll and zoom gestures are on; tilt,
     * compass, toolbar, zoom buttons and indoor picker are off.
     */
    private void setMapGestures() {

        if (mDraneTecMapAdapter != null) {

            // Enabling the my-location layer requires a granted location permission.
            if (checkForLocationPermission()) {

                // Location sharing use case
                if (useCaseType != 2) {
                    // The location-sharing use case (2) leaves the my-location layer as it was.
                    mMap.setMyLocationEnabled(mDraneTecMapAdapter.setMyLocationEnabled(getContext()));
                }

                // Passing false means the built-in my-location button is disabled after being
                // moved.
                setupMyLocationButton(false);
            }
        }

        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    }

    /**
     * Either fine or coarse location permission counts as granted.
     */
    private boolean checkForLocationPermission() {

        return ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void setupMyLocationButton(boolean bntMyLocationEnabled) {

        try {
            // Finds the map's built-in my-location button through fixed view ids relative to the
            // fragment's view. Any lookup or cast failure is caught and logged below.
            View locationButton = ((View) getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // Move the my-location button to the bottom of the map
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // Clearing the top rule and setting the bottom rule moves the button down, with a 50
            // px bottom margin.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 0, 50);
        } catch (Exception e) {
            HyperLog.e(TAG, e.getMessage());
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(bntMyLocationEnabled);
    }

    /**
     * The adapter drives colours, visibility flags and info windows. It is also passed to the
     * current view, and the overlay controls are refreshed.
     */
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        mDraneTecMapAdapter = draneTecMapAdapter;

        if (mBaseView != null)
            mBaseView.setMapAdapter(mDraneTecMapAdapter);

        updateUI();

    }

    /**
     * Applies the adapter's tint and its show flags to the bound and back buttons. Without an
     * adapter nothing changes.
     */
    private void updateUI() {
        if (mDraneTecMapAdapter == null)
            return;

        mBoundButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), mDraneTecMapAdapter.getBoundButtonTintColor())));

        toggleVisibility(mBoundButton, mDraneTecMapAdapter.showResetBoundButton());

        toggleVisibility(mBackButton, mDraneTecMapAdapter.showBackButton());
    }

    /**
     * Fades the reset-bound button in over 500 ms, only when it is hidden and the adapter allows
     * it.
     */
    public void showResetBoundButton() {

        if (mBoundButton.getVisibility() == View.INVISIBLE || mBoundButton.getVisibility() == View.GONE) {

            if (mDraneTecMapAdapter != null && mDraneTecMapAdapter.showResetBoundButton()) {

                ValueAnimator fadeAnim = ObjectAnimator.ofFloat(mBoundButton, "alpha", 0f, 1f);
                fadeAnim.setDuration(500);
                fadeAnim.start();

                mBoundButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fades the button out over 500 ms and then sets it GONE or INVISIBLE. A button that is not
     * visible is left untouched.
     */
    private void hideResetBoundButton(final boolean mGoneAfterAnimation) {

        if (mBoundButton.getVisibility() == View.VISIBLE) {

            ValueAnimator fadeAnim = ObjectAnimator.ofFloat(mBoundButton, "alpha", 1f, 0f);
            fadeAnim.setDuration(500);

            fadeAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mGoneAfterAnimation)
                        mBoundButton.setVisibility(View.GONE);
                    else
                        mBoundButton.setVisibility(View.INVISIBLE);
                }
            });

            fadeAnim.start();

        }

    }

    /**
     * Public variant that always ends with GONE.
     */
    public void hideResetBoundButton() {

        hideResetBoundButton(true);
    }

    @Override
    public void showBackButton() {

        toggleVisibility(mBackButton, true);
    }

    @Override
    public void hideBackButton() {

        toggleVisibility(mBackButton, false);
    }

    /**
     * Shows and hides through the shared expand and collapse animations rather than setting
     * visibility directly.
     */
    private void toggleVisibility(View view, boolean show) {

        if (show) {
            AnimationUtils.expand(view);
        } else {
            AnimationUtils.collapse(view);
        }
    }

    /**
     * Stored here and also given to the current use-case view, so both can report events.
     */
    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {

        mMapFragmentCallback = mapFragmentCallback;

        if (mBaseView != null) {
            mBaseView.setMapCallback(mapFragmentCallback);
        }

    }

    //endregion

    //region BaseMapFragment Methods

    @Override
    public void clearView() {

        // Wipes the map, resizes padding to the bottom fragment, then re-adds each stored custom
        // marker.
        if (!isMapAndActivityAlive())
            return;

        clearMap();

        updateMapPadding();

        if (!customMarkerModels.isEmpty()) {
            for (MarkerModel customMarkerModel : customMarkerModels)
                addOrUpdateMarker(customMarkerModel);
        }
    }

    /**
     * Empties the marker model and both polylines, then clears every overlay on the map. The
     * polyline fields are nulled so the add methods create new polylines instead of updating
     * removed ones.
     */
    @Override
    public void clearMap() {

        if (!isMapAndActivityAlive())
            return;

        if (mHTMapModel != null)
            mHTMapModel.clearAllHTMarker();

        if (mExpectedRoutePolyline != null) {
            mExpectedRoutePolyline.remove();
            mExpectedRoutePolyline = null;
        }
        if (mRoutePolyline != null) {
            mRoutePolyline.remove();
            mRoutePolyline = null;
        }

        mMap.clear();

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapCleared(getContext(), mMap);
        }
    }

    /**
     * Bottom padding keeps fitted content clear of the bottom fragment and the bound button. For
     * example, a 300 px container, a 150 px button and a 20 px map_bottom_padding give 470 px.
     */
    private void updateMapPadding() {

        if (!isMapAndActivityAlive())
            return;

        // Measured heights are 0 before layout; onViewCreated calls this again once the bottom
        // view exists.
        int padding = mBottomContainer.getMeasuredHeight() + mBoundButton.getMeasuredHeight();

        final int mapTopPadding = getResources().getDimensionPixelSize(R.dimen.map_top_padding);
        final int mapLeftPadding = getResources().getDimensionPixelSize(R.dimen.map_side_padding);
        final int mapRightPadding = getResources().getDimensionPixelSize(R.dimen.map_side_padding);
        final int mapBottomPadding = getResources().getDimensionPixelSize(R.dimen.map_bottom_padding);
        mMap.setPadding(mapLeftPadding, mapTopPadding, mapRightPadding, padding + mapBottomPadding);

        // The choose-on-map pin is lifted by the same amount plus padding_xxhigh so it sits over
        // the padded map area.
        mChooseOnMapMarkerImage.setPadding(0, 0, 0, padding + getResources().getDimensionPixelSize(R.dimen.padding_xxhigh));
    }

    /**
     * Guard used before map work: the map must exist and the fragment must be attached to an
     * activity that is not finishing.
     */
    private boolean isMapAndActivityAlive() {
        return mMap != null && getActivity() != null && !getActivity().isFinishing() && getContext() != null;
    }

    /**
     * Remembers the model so clearView can restore it; a null model is logged and ignored.
     */
    @Override
    public Marker addCustomMarker(MarkerModel customMarkerModel) {

        if (customMarkerModel == null) {
            HyperLog.e(TAG, "addCustomMarker: MarkerModel couldn't be null");
            return null;
        }

        // The same model added twice is stored twice, but addOrUpdateMarker finds the existing
        // marker by its pair and updates it.
        customMarkerModels.add(customMarkerModel);

        return addOrUpdateMarker(customMarkerModel);
    }

    /**
     * Removes each stored custom marker from the map and model and empties the list.
     */
    public void clearCustomMarkers() {

        for (Iterator<MarkerModel> iterator = customMarkerModels.iterator(); iterator.hasNext(); ) {
            MarkerModel value = iterator.next();

            removeMarker(value);

            iterator.remove();
        }

        customMarkerModels.clear();
    }

    /**
     * Takes the marker off the map and out of the restore list.
     */
    public void removeCustomMarker(MarkerModel markerModel) {

        if (markerModel == null) {
            return;
        }

        removeMarker(markerModel);

        customMarkerModels.remove(markerModel);
    }

    /**
     * Creates or updates the map marker for a model's pair, records it in the marker model, and
     * starts or stops its pulse ring.
     */
    @Override
    public Marker addOrUpdateMarker(MarkerModel markerModel) {

        if (!isMapAndActivityAlive())
            return null;

        // Lookup is by KeyPair, so one map marker exists per pair.
        Marker marker = mHTMapModel.getMarker(markerModel.getPair());

        // The marker's view or resource is drawn to a bitmap on every call, so icon changes show
        // up on updates.
        final Bitmap markerBitmap = HTMapUtils.createViewForMarker(getActivity(), markerModel.getView(), markerModel.getResource());

        if (marker == null) {

            marker = createMarker(markerModel, markerBitmap);

            // The tag lets click and info-window handlers find the KeyPair.
            marker.setTag(markerModel.getPair());

            // New markers fade in over 500 ms; updates change icon, position and rotation in
            // place.
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(marker, "alpha", 0f, 1f);
            fadeAnim.setDuration(500);
            fadeAnim.start();

            // -1000 means no rotation
            if (markerModel.getRotation() != -1000.0f)
                marker.setRotation(markerModel.getRotation());

        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            marker.setPosition(markerModel.getLatLng());
            if (markerModel.getRotation() != -1000.0f)
                marker.setRotation(markerModel.getRotation());
            // This path is reached only when the model already held a marker for this pair.
            mHTMapModel.getHTMarker(markerModel.getPair()).setAnimate(markerModel.isAnimate());
        }

        // Registers the marker before the entry is read below; for a new pair this is what creates
        // the entry.
        mHTMapModel.addMarker(markerModel.getPair(), marker);

        mHTMapModel.getHTMarker(markerModel.getPair()).setAnimate(markerModel.isAnimate());

        GroundOverlay heroMarkerPulse = mHTMapModel.getHTMarker(markerModel.getPair()).getHeroMarkerPulse();

        // Animated markers get a ground-overlay ring; an existing ring follows the marker to its
        // new position.
        if (markerModel.isAnimate()) {

            if (heroMarkerPulse == null) {

                heroMarkerPulse = addPulseRing(markerModel.getPair(), marker.getPosition());

                mHTMapModel.getHTMarker(markerModel.getPair()).setHeroMarkerPulse(heroMarkerPulse);

                if (markerModel.isAnimate())
                    startPulse(false, markerModel.getPair());

            } else {
                heroMarkerPulse.setPosition(marker.getPosition());
            }

        } else {

            // When animation is turned off, the running pulse is cancelled and the ring and
            // animator references are dropped.
            if (heroMarkerPulse != null)
                mHTMapModel.getHTMarker(markerModel.getPair()).getValueAnimator().cancel();

            mHTMapModel.getHTMarker(markerModel.getPair()).setValueAnimator(null);
            mHTMapModel.getHTMarker(markerModel.getPair()).setHeroMarkerPulse(null);
            heroMarkerPulse = null;
        }

        // Bitmap size in pixels, used later by onCameraIdle for overlap checks and anchor
        // conversion.
        mHTMapModel.addDimension(markerModel.getPair(), markerBitmap.getWidth(), markerBitmap.getHeight());

        mHTMapModel.getHTMarker(markerModel.getPair()).setHeroMarkerPulse(heroMarkerPulse);

        // Hero markers report their move with the marker and the target position from the model.
        if (mMapFragmentCallback != null &&
                markerModel.getPair().getType() == MarkerModel.Type.HERO) {
            mMapFragmentCallback.onHeroMarkerWillMove(getContext(), markerModel.getPair().getId(), marker, markerModel.getLatLng());
        }

        return marker;
    }

    /**
     * Draws a filled 500×500 px oval in the adapter's pulse colour and lays it on the map as a
     * ground overlay 200 m wide at the given point.
     */
    private GroundOverlay addPulseRing(KeyPair markerModel, LatLng latLng) {
        GroundOverlay circle;
        GradientDrawable circularShape = new GradientDrawable();
        circularShape.setShape(GradientDrawable.OVAL);
        circularShape.setSize(500, 500);

        circularShape.setColor(ContextCompat.getColor(getContext(), mDraneTecMapAdapter.getPulseColor()));

        Bitmap pulseRingBitmap = Bitmap.createBitmap(circularShape.getIntrinsicWidth(), circularShape
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(pulseRingBitmap);
        circularShape.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        circularShape.draw(canvas);

        BitmapDescriptor mBitmapDescriptor =
                BitmapDescriptorFactory.fromBitmap(pulseRingBitmap);

        circle = mMap.addGroundOverlay(new GroundOverlayOptions()
                .position(latLng, 200)
                .image(mBitmapDescriptor));

        return circle;

    }

    /**
     * Animates a marker's ring from 0 to mRippleRadius every 2 s, growing and fading it, and keeps
     * the animator in the marker model. Does nothing if the pair isn't in the model.
     */
    private void startPulse(boolean restartIfRunning, KeyPair keyPair) {

        if (mHTMapModel.getHTMarker(keyPair) == null)
            return;

        final GroundOverlay circle = mHTMapModel.getHTMarker(keyPair).getHeroMarkerPulse();
        ValueAnimator valueAnimator = mHTMapModel.getHTMarker(keyPair).getValueAnimator();

        // Without a network connection, the ring is removed and any running animator is cancelled
        // before the steps below run.
        if (!DraneTecUtils.isInternetConnected(getContext())) {

            if (circle != null)
                circle.remove();

            if (valueAnimator != null)
                valueAnimator.cancel();
        }

        if (valueAnimator == null || restartIfRunning) {
            // One-element array so the listeners can read a radius that onAnimationRepeat updates
            // between cycles.
            final int[] radius = {mRippleRadius};

            // With restartIfRunning and an existing animator, only the end value changes; the
            // animator is not started again.
            if (valueAnimator != null) {
                valueAnimator.setIntValues(0, radius[0]);
            } else {
                valueAnimator = new ValueAnimator();
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                valueAnimator.setIntValues(0, radius[0]);
                valueAnimator.setDuration(2000);
                valueAnimator.setEvaluator(new IntEvaluator());
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Fraction from 0 to 1 scales the ring's width and raises its
                        // transparency. At fraction 0.5 and radius 80, the ring is 40 wide and
                        // half transparent.
                        float animatedFraction = valueAnimator.getAnimatedFraction();

                        circle.setDimensions(radius[0] * animatedFraction);
                        circle.setTransparency(animatedFraction);
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Each run starts fully transparent and visible, then becomes opaque at
                        // the next update at fraction 0.
                        circle.setTransparency(1f);
                        circle.setVisible(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // On cancel, transparency is animated from 1 to 0 and the ring is hidden
                        // at once.
                        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(circle, "transparency", 1f, 0f);
                        fadeAnim.setDuration(500);
                        fadeAnim.start();

                        circle.setVisible(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Picks up a radius changed by onCameraIdle since the last cycle.
                        radius[0] = mRippleRadius;
                    }
                });
                valueAnimator.start();
            }
        }
        // Stores the animator so later calls can restart or cancel it.
        mHTMapModel.getHTMarker(keyPair).setValueAnimator(valueAnimator);

    }

    /**
     * Cancelling triggers the cancel listener in startPulse, which hides the ring.
     */
    private void stopPulse(MarkerModel markerModel) {

        if (mHTMapModel.getHTMarker(markerModel.getPair()) == null)
            return;

        ValueAnimator valueAnimator = mHTMapModel.getHTMarker(markerModel.getPair()).getValueAnimator();
        if (valueAnimator != null)
            valueAnimator.cancel();
    }

    /**
     * Builds marker options from the model: position, icon bitmap, z-index, and optional anchor
     * and rotation.
     */
    private Marker createMarker(MarkerModel markerModel, Bitmap markerBitmap) {

        MarkerOptions markerOptions = new MarkerOptions()
                .position(markerModel.getLatLng())
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                .zIndex(markerModel.getZIndex());

        if (markerModel.getAnchor() != null)
            markerOptions.anchor(markerModel.getAnchor()[0], markerModel.getAnchor()[1]);

        // A rotation of -1000 leaves the marker unrotated, matching addOrUpdateMarker.
        if (markerModel.getRotation() != -1000.0f)
            markerOptions.rotation(markerModel.getRotation());

        // Non-info markers always end up at z-index 5, overriding the model's value.
        if (!isInfoWindow(markerModel.getType()))
            markerOptions.zIndex(5);

        return mMap.addMarker(markerOptions);
    }

    @Override
    public void addRoutePolyline(List<LatLng> latLngList, boolean showEndCap) {

        if (!isMapAndActivityAlive())
            return;

        // The first non-null list, and the first after a null one, creates the polyline. The start
        // cap, end cap and color are fixed at that point. Later lists only replace the points.
        if (mRoutePolyline == null) {

            if (latLngList != null) {

                // Fall back to the default route color
                int color = mDraneTecMapAdapter.getRoutePolylineColor();

                // A color of 0 from the adapter means the default route color is used; any other is
                // a colour resource, as the expected route reads it.
                if (color == 0)
                    color = ContextCompat.getColor(getContext(), R.color.route);
                else
                    color = ContextCompat.getColor(getContext(), color);

                // Three dp in pixels; at density 2.0 this is 6 px.
                int width = (int) (3 * getResources().getDisplayMetrics().density);

                // The source and destination drawables are used as start and end caps of the
                // route.
                Bitmap mSourceMarkerBitmap = HTMapUtils.createBitmapFromDrawable(getActivity(), R.drawable.source_marker);

                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(latLngList)
                        .zIndex(4)
                        .startCap(new CustomCap(BitmapDescriptorFactory.fromBitmap(mSourceMarkerBitmap)))
                        .color(color)
                        .width(width);

                if (showEndCap) {

                    Bitmap mEndMarkerBitmap = HTMapUtils.createBitmapFromDrawable(getActivity(), R.drawable.ic_destination_marker);

                    polylineOptions
                            .endCap(new CustomCap(BitmapDescriptorFactory.fromBitmap(mEndMarkerBitmap)));
                }

                mRoutePolyline = mMap.addPolyline(polylineOptions);
                // The route grows from 0 to its full width over 500 ms.
                ObjectAnimator polylineAnimation = ObjectAnimator.ofFloat(mRoutePolyline, "width", 0, width);
                polylineAnimation.setDuration(500);
                polylineAnimation.start();

            }
        } else if (latLngList != null) {
            // Later lists reuse the same polyline, so colour and caps set at creation remain.
            mRoutePolyline.setVisible(true);
            mRoutePolyline.setPoints(latLngList);
        } else {
            // A null list after creation removes the route; the next non-null list builds it again
            // from scratch.
            mRoutePolyline.remove();
            mRoutePolyline = null;
        }

    }

    @Override
    public void addExpectedRoutePolyline(List<LatLng> latLngList) {

        if (!isMapAndActivityAlive())
            return;

        // Builds the expected route once, using the adapter's colour resource and dash pattern,
        // and afterwards only replaces its points.
        if (mExpectedRoutePolyline == null) {

            if (latLngList != null) {

                int width = (int) (3 * getResources().getDisplayMetrics().density);

                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(latLngList)
                        .zIndex(4)
                        .color(ContextCompat.getColor(getContext(), mDraneTecMapAdapter.getRoutePolylineColor()))
                        .width(width)
                        .pattern(mDraneTecMapAdapter.getRoutePolylinePattern());

                mExpectedRoutePolyline = mMap.addPolyline(polylineOptions);

                ObjectAnimator polylineAnimation = ObjectAnimator.ofFloat(mExpectedRoutePolyline, "width", 0, width);
                polylineAnimation.setDuration(500);
                polylineAnimation.start();

            }
        } else if (latLngList != null) {
            // Makes the route visible again after a null list hid it.
            mExpectedRoutePolyline.setVisible(true);
            mExpectedRoutePolyline.setPoints(latLngList);
        } else {
            // A null list empties and hides the polyline but keeps the object for reuse.
            mExpectedRoutePolyline.setPoints(new ArrayList<LatLng>());
            mExpectedRoutePolyline.setVisible(false);
        }

    }

    /**
     * Replaces whatever is in the bottom container with the given fragment, sliding it in from the
     * bottom.
     */
    @Override
    public void addBottomFragment(Fragment baseFragment) {

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, 0);

        fragmentTransaction.replace(R.id.bottom_container, baseFragment);

        fragmentTransaction.commit();

    }

    /**
     * Maps 0 to 5 onto order tracking, transport, location sharing, placeline, activity summary
     * and place selector views. Types 2 to 5 also hide the grid background. Any other number
     * stores the type and returns null without changing the view.
     */
    @Override
    public BaseView setUseCaseType(int useCaseType) {

        BaseView baseView = null;

        switch (useCaseType) {

            case 0:
                baseView = OrderTrackingView.getInstance();
                break;
            case 1:
                baseView = TransportTrackingView.getInstance();
                break;
            case 2:
                baseView = LocationSharingView.getInstance();
                hideGridBackground();
                break;
            case 3:
                baseView = Placeline.newInstance();
                hideGridBackground();
                break;
            case 4:
                baseView = PlacelineActivitySummaryView.newInstance();
                hideGridBackground();
                break;
            case 5:
                baseView = PlaceSelector.newInstance(firstLatLng);
                hideGridBackground();
                break;
        }

        // Stored even when no view matches, so later checks on useCaseType see the new value.
        this.useCaseType = useCaseType;

        if (baseView != null)
            baseView.setType(useCaseType);

        if (baseView == null)
            return null;

        // The type is set before setUseCase so it can compare against the current view's type.
        setUseCase(baseView);

        return baseView;
    }

    /**
     * Installs a use-case view. Map state is torn down when the type changes, and the adapter and
     * callback are passed on.
     */
    public void setUseCase(BaseView baseView) {

        // Only a change of type detaches the old view; the same type is replaced without
        // detaching.
        if (mBaseView != null && baseView.getType() != mBaseView.getType()) {
            mBaseView.detachView();
            clearView();
        }

        // The place selector starts with no back button and no reset-bound button.
        if (baseView instanceof PlaceSelector) {
            hideBackButton();
            hideResetBoundButton(true);
        }

        addBottomFragment(baseView);
        useCaseType = baseView.getType();
        mBaseView = baseView;

        // Clears again so the new view starts on an empty map; custom markers are restored by
        // clearView.
        clearView();

        if (mDraneTecMapAdapter != null)
            mBaseView.setMapAdapter(mDraneTecMapAdapter);

        if (mMapFragmentCallback != null)
            mBaseView.setMapCallback(mMapFragmentCallback);

        hideGridBackground();
        hideResetBoundButton();

    }

    /**
     * MapFragmentView callback run once a bottom view exists; padding is recomputed now that the
     * container can be measured.
     */
    @Override
    public void onViewCreated(int useCaseType) {

        // In the place selector, the device location known by now is handed to the current view.
        this.useCaseType = useCaseType;

        // Place selector use case
        if (5 == useCaseType && firstLatLng != null) {
            ((PlaceSelector) mBaseView).setCurrentLocationLatLng(firstLatLng);
        }

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onBottomBaseViewCreated(useCaseType);
        }

        updateMapPadding();

    }


    @Override
    public void onViewDestroyed(int useCaseType) {
    }

    /**
     * Forwards the error sheet's button press to the callback.
     */
    @Override
    public void onErrorButtonClicked() {

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onErrorActionButtonClicked();
        }

    }

    public int getUseCaseType() {
        return useCaseType;
    }

    public BaseView getUseCaseBottomView() {
        return mBaseView;
    }

    /**
     * Removes the map marker and its model entry; a pair with no marker only removes the model
     * entry.
     */
    @Override
    public void removeMarker(MarkerModel markerModel) {

        if (markerModel == null) {
            return;
        }

        Marker marker = mHTMapModel.getMarker(markerModel.getPair());

        if (marker != null) {
            marker.remove();
        }

        mHTMapModel.removeHTMarker(markerModel.getPair());
    }

    /**
     * Animates the camera over 1 s to show either the chosen points or everything on the map. It
     * skips while a fit is running or while user touches have disabled fitting.
     */
    @Override
    public void bindMapBound() {

        if (!isMapAndActivityAlive() || mHTMapModel == null) {
            return;
        }

        if (!isZooming && !mUserInteractionDisableMapBound) {

            // Padding is refreshed first so the fit leaves room for the bottom fragment.
            updateMapPadding();

            // Cleared again by onCameraIdle after the animation, or by onTouchDown.
            isZooming = true;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            CameraUpdate cu = null;

            int markerCount = 0;

            // With no chosen points, the fit includes every non-info marker, every expected-route
            // point and, depending on the use case, the route or the device location.
            if (mSelectedMarkersForMapBound.isEmpty()) {

                for (Map.Entry<KeyPair, HTMarker> htMarkerEntry : mHTMapModel.getHtMarkerHashMap().entrySet()) {

                    if (!isInfoWindow(htMarkerEntry.getKey().getType())) {

                        Marker marker = htMarkerEntry.getValue().getMarker();

                        if (marker != null) {
                            builder.include(marker.getPosition());
                            markerCount++;
                        }

                    }
                }

                // Each route point increments markerCount, so a route alone with two or more
                // points still takes the bounds path.
                if (mExpectedRoutePolyline != null) {
                    if (mExpectedRoutePolyline.getPoints() != null)
                        for (LatLng latLng : mExpectedRoutePolyline.getPoints()) {
                            builder.include(latLng);
                            markerCount++;
                        }
                }

                // Placeline view
                if (useCaseType == 3) {
                    if (mRoutePolyline != null) {
                        if (mRoutePolyline.getPoints() != null)
                            for (LatLng latLng : mRoutePolyline.getPoints()) {
                                builder.include(latLng);
                                markerCount++;
                            }
                    }
                }

                // Activity summary and place selector views
                if (useCaseType == 4 || useCaseType == 5) {
                    if (mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
                        builder.include(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
                        markerCount++;
                    }
                }

                // With nothing to fit no camera moves, so no onCameraIdle would clear isZooming.
                if (markerCount == 0) {
                    isZooming = false;
                    return;
                }

                // One point: centre on it at the stored zoom, at least 16.
                if (markerCount == 1) {

                    if (mCameraZoom < 16.0f)
                        mCameraZoom = 16.0f;

                    cu = (CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), mCameraZoom));

                }

                else {

                    // Several points: fit the bounds with 100 px padding, unless they span under
                    // 400 m. In that case the camera centres on them at the current zoom, at least
                    // 16, so close points don't force an extreme zoom.
                    LatLngBounds latLngBounds = builder.build();
                    LatLng myLocation = latLngBounds.getCenter();

                    if (areBoundsTooSmall(latLngBounds)) {

                        float zoom = mMap.getCameraPosition().zoom;
                        if (zoom < 16.0f)
                            zoom = 16.0f;

                        cu = (CameraUpdateFactory.newLatLngZoom(myLocation, zoom));
                    } else {
                        cu = (CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
                    }
                }

            } else {

                // Chosen points use the same rules, but one point is used directly without a
                // bounds builder.
                if (mCameraZoom < 16.0f)
                    mCameraZoom = 16.0f;

                if (mSelectedMarkersForMapBound.size() == 1)
                    cu = CameraUpdateFactory.newLatLngZoom(mSelectedMarkersForMapBound.get(0), mCameraZoom);
                else {
                    for (LatLng latLng : mSelectedMarkersForMapBound) {
                        builder.include(latLng);
                    }

                    LatLngBounds latLngBounds = builder.build();
                    LatLng myLocation = latLngBounds.getCenter();

                    if (areBoundsTooSmall(latLngBounds)) {

                        float zoom = mMap.getCameraPosition().zoom;
                        if (zoom < 16.0f)
                            zoom = 16.0f;

                        cu = (CameraUpdateFactory.newLatLngZoom(myLocation, zoom));
                    } else {
                        cu = (CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
                    }
                }
            }

            mMap.animateCamera(cu, 1000, null);
        }

    }

    /**
     * Variant that may re-enable fitting after user touches before fitting.
     */
    @Override
    public void bindMapBound(boolean enableInteraction) {

        if (enableInteraction)
            mUserInteractionDisableMapBound = false;

        bindMapBound();
    }

    /**
     * Measures the southwest-to-northeast diagonal in metres; under 400 m counts as too small. A
     * null bounds is never too small.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds) {

        if (bounds == null) {
            return false;
        }

        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, result);

        return result[0] < 400f;
    }

    /**
     * Jumps without animation to the point at zoom 14; a null point changes nothing.
     */
    @Override
    public void moveCamera(LatLng mLatLng) {

        if (!isMapAndActivityAlive())
            return;

        hideGridBackground();

        if (mMap != null && mLatLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));
        }
    }

    /**
     * Fades the grid background out over 500 ms and then removes it with GONE; calls while it
     * isn't visible do nothing.
     */
    public void hideGridBackground() {

        if (mBackground != null && mBackground.getVisibility() == View.VISIBLE) {
            ValueAnimator fadeAnim = ObjectAnimator.ofFloat(mBackground, "alpha", 1f, 0f);
            fadeAnim.setDuration(500);

            fadeAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBackground.setVisibility(View.GONE);
                }
            });

            fadeAnim.start();
        }
    }

    /**
     * Replaces the chosen points with the given list and fits to them at once.
     */
    @Override
    public void setMapBoundsLatLng(List<LatLng> mMarkerLatLng) {

        if (!isMapAndActivityAlive())
            return;

        mSelectedMarkersForMapBound.clear();
        mSelectedMarkersForMapBound.addAll(mMarkerLatLng);
        bindMapBound();
    }
    //endregion

    //region onInfoWindowClick
    @Override
    public View getInfoContents(Marker marker) {
        // With both info methods returning null the map falls back to its default window, so
        // getInfoWindow decides what is shown.
        return null;
    }

    /**
     * A view from the adapter wins. Otherwise the use-case view's model for this marker is shown,
     * and its anchor and size are recorded for onCameraIdle.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        KeyPair keyPair = (KeyPair) marker.getTag();

        View mapAdapterView = mDraneTecMapAdapter.getInfoWindowOfMarker(marker);

        if (mapAdapterView != null) {
            return mapAdapterView;
        } else if (keyPair != null) {
            MarkerModel markerModel = null;

            if (mBaseView != null)
                markerModel = mBaseView.getInfoWindowModel(keyPair);

            if (markerModel == null)
                return null;

            // Missing anchors default to {0, 1}, the marker's bottom-left.
            float[] anchor = mHTMapModel.getMarkerAnchor(markerModel.getPair());
            float[] mInfoAnchor = new float[]{0f, 1f};

            if (anchor == null)
                anchor = new float[]{0f, 1f};

            // Converts the marker's anchor into info-window anchor fractions using the info view's
            // measured size and the marker's stored size.
            if (mHTMapModel.getHTMarker(keyPair) != null)
                mInfoAnchor = getInfoWindowAnchor(anchor[0], anchor[1], markerModel.getView(), mHTMapModel.getHTMarker(keyPair).getWidth(), mHTMapModel.getHTMarker(keyPair).getHeight());

            marker.setInfoWindowAnchor(mInfoAnchor[0], mInfoAnchor[1]);

            // Records the info entry with a null marker; onCameraIdle then positions it through
            // its hero marker.
            mHTMapModel.addMarkerAnchor(markerModel.getPair(), anchor);
            mHTMapModel.addMarker(markerModel.getPair(), null);
            // Uses the view's measured size, so the view must already be measured for overlap
            // checks to be correct.
            mHTMapModel.addDimension(markerModel.getPair(), markerModel.getView().getMeasuredWidth(), markerModel.getView().getMeasuredHeight());

            return markerModel.getView();
        }

        return null;
    }

    /**
     * Takes the info size from the view's measured width and height.
     */
    private float[] getInfoWindowAnchor(float mOriginalU, float mOriginalV, View infoView, int mapWidth, int markerWidth) {
        return getInfoWindowAnchor(mOriginalU, mOriginalV, infoView.getMeasuredWidth(), infoView.getMeasuredHeight(), mapWidth, markerWidth);
    }

    /**
     * Converts an anchor into info-window anchor fractions relative to the marker, inset by
     * info_box_margin.
     */
    private float[] getInfoWindowAnchor(float mOriginalU, float mOriginalV, int infoWidth, int infoHeight, int mapWidth, int markerWidth) {

        float[] anchor = new float[2];

        float infoWindowMargin = getResources().getDimension(R.dimen.info_box_margin);

        // u = 1 − u0 + ((infoWidth − 2·margin)/mapWidth)·(0.5 − u0). With u0 = 0, width 200,
        // margin 10 and divisor 60, u = 1 + 3·0.5 = 2.5.
        anchor[0] = 1 - mOriginalU + ((infoWidth * 1.0f - 2 * infoWindowMargin) / mapWidth) * (0.5f - mOriginalU);
        // v0 = 0 gives 1 + (infoHeight − margin)/markerWidth, so height 100, margin 10 and 60 give
        // 2.5. Any other v0 gives margin/markerWidth, about 0.17 here.
        if (mOriginalV == 0) {
            anchor[1] = 1 + ((infoHeight * 1.0f - infoWindowMargin) / markerWidth);
        } else {
            anchor[1] = infoWindowMargin / markerWidth;
        }

        return anchor;
    }

    /**
     * A touch stops automatic fitting and ends the fit lock. The reset button appears when there
     * are markers, or always in the place selector.
     */
    @Override
    public void onTouchDown(MotionEvent event) {
        mUserInteractionDisableMapBound = true;
        isZooming = false;
        // Place selector use case
        if (!mHTMapModel.isEmpty() || useCaseType == 5)
            showResetBoundButton();
    }

    @Override
    public void onTouchUp(MotionEvent event) {

    }

    /**
     * Tagged markers hide their window, notify the view and adapter, then open it again so it is
     * drawn anew.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        KeyPair keyPair = (KeyPair) marker.getTag();

        if (keyPair == null)
            return;

        marker.hideInfoWindow();

        if (mBaseView != null) {
            mBaseView.onMarkerInfoWindowClick(keyPair);
        }
        // Unlike getInfoWindow, this assumes an adapter is set.
        mDraneTecMapAdapter.onInfoWindowClick(marker);

        marker.showInfoWindow();

        marker.showInfoWindow();

    }
    //endregion

    //region PlaceSelectorCallback

    @Override
    public void onPlaceSelectorViewShown() {

        // Place selector visibility events are forwarded only while the map and activity are
        // alive.
        if (!isMapAndActivityAlive())
            return;

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onPlaceSelectorViewShown();
        }

    }

    @Override
    public void onPlaceSelectorViewClosed() {

        if (!isMapAndActivityAlive())
            return;

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onPlaceSelectorViewClosed();
        }

    }

    /**
     * The empty branch means the callback consumed the back press; otherwise the activity handles
     * it.
     */
    @Override
    public void OnBackButtonClicked() {

        if (mMapFragmentCallback != null &&
                mMapFragmentCallback.onBackButtonPressed()) {
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }

    }

    /**
     * A picked place goes to the callback. The my-location layer is then reset from the adapter,
     * and the reset button is hidden with GONE.
     */
    @Override
    public void onItemClicked(Place place) {
        if (mMapFragmentCallback != null) {

            // The selection is reported before the alive check, so it goes out even if the map is
            // gone.
            mMapFragmentCallback.onExpectedPlaceSelected(place);

            if (isMapAndActivityAlive()) {

                if (DraneTec.checkLocationPermission(getContext())) {
                    mMap.setMyLocationEnabled(mDraneTecMapAdapter.setMyLocationEnabled(getContext()));
                }

                if (!mDraneTecMapAdapter.showResetBoundButton())
                    hideResetBoundButton(true);
                else
                    hideResetBoundButton();
            }
        }
    }

    @Override
    public void onMyLocationClicked(Place place) {

        if (mMapFragmentCallback != null) {

            // With no place given, a new one is built from the map's current location when that is
            // available; otherwise an empty place is reported.
            if (place == null) {
                place = new Place();

                if (mMap != null && mMap.isMyLocationEnabled() && mMap.getMyLocation() != null)
                    place.setLocation(new GeoJSONLocation(mMap.getMyLocation()));
            }

            mMapFragmentCallback.onExpectedPlaceSelected(place);

        }
    }

    @Override
    public void onChooseOnMapClicked() {

        if (isMapAndActivityAlive()) {
            // Moves to the current centre, so the camera does not visibly move.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(mMap.getCameraPosition().target));

            // Enables the location layer directly, without consulting the adapter.
            if (DraneTec.checkLocationPermission(getContext()))
                mMap.setMyLocationEnabled(true);

            showResetBoundButton();
        }

    }

    //endregion

    //region LifeCycle

    @Override
    public void onDestroyView() {
        // Detaches the use-case view when the fragment's view is destroyed.
        super.onDestroyView();

        if (mBaseView != null)
            mBaseView.detachView();
    }

    /**
     * Forwards the map-loaded event registered in onMapReady.
     */
    @Override
    public void onMapLoaded() {

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapLoadedCallback(getContext(), mMap);
        }

    }
    //endregion

    //region MarkerImageCallback

    @Override
    public void showChooseOnMapMarkerImage() {
        // Shows the centre pin used while choosing a place on the map.
        AnimationUtils.expand(mChooseOnMapMarkerImage);
    }

    @Override
    public void hideChooseOnMapMarkerImage() {
        AnimationUtils.collapse(mChooseOnMapMarkerImage);
    }

    //endregion
}

package com.dranetec.lib.tracking.MapProvider;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * What a bottom view, the map and the error sheet ask of the map fragment that holds them.
 */
public interface MapFragmentView {

    void showBackButton();

    void hideBackButton();

    void setMapCallback(MapFragmentCallback mapFragmentCallback);

    /**
     * Clears the map and puts the custom markers back.
     */
    void clearView();

    void clearMap();

    Marker addCustomMarker(MarkerModel customMarkerModel);

    Marker addOrUpdateMarker(MarkerModel markerModel);

    void removeMarker(MarkerModel markerModel);

    void addRoutePolyline(List<LatLng> latLngList, boolean showEndCap);

    void addExpectedRoutePolyline(List<LatLng> latLngList);

    void addBottomFragment(Fragment baseFragment);

    /**
     * Shows the bottom view of a use case: 0 order tracking, 1 transport, 2 location sharing,
     * 3 placeline, 4 activity summary, 5 place selector.
     */
    BaseView setUseCaseType(int useCaseType);

    void onViewCreated(int useCaseType);

    void onViewDestroyed(int useCaseType);

    void onErrorButtonClicked();

    void bindMapBound();

    void bindMapBound(boolean enableInteraction);

    void setMapBoundsLatLng(List<LatLng> latLngs);

    void moveCamera(LatLng latLng);

    void onTouchDown(MotionEvent event);

    void onTouchUp(MotionEvent event);

    void showChooseOnMapMarkerImage();

    void hideChooseOnMapMarkerImage();
}

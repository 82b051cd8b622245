package com.dranetec.lib.internal.consumer.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The map inside the map fragment, reporting each touch down and up to its callback.
 * <p>
 * The served Maps library's own SupportMapFragment is an androidx Fragment, which the support
 * library's FragmentManager of the map fragment cannot hold. So this is a support-library Fragment
 * that shows the library's MapView, hands its lifecycle on to it, and passes getMapAsync to it.
 */
public class TouchableSupportMapFragment extends Fragment {
    private MapView mMapView;
    private MapFragmentView mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableWrapper wrapper = new TouchableWrapper(getContext());
        mMapView = new MapView(getContext());
        mMapView.onCreate(savedInstanceState);
        wrapper.addView(mMapView);
        return wrapper;
    }

    public void setCallback(MapFragmentView callback) {
        mCallback = callback;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mMapView.getMapAsync(callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Sees every touch before the map does, and leaves it to the map.
     */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mCallback != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCallback.onTouchDown(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCallback.onTouchUp(event);
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}

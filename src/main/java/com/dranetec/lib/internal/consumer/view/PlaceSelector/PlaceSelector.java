/*
 * A BaseView fragment that reports to its parent fragment. newInstance puts the device location
 * into the arguments, and onAttach takes the parent as listener and reads that location back.
 * onCreateView builds the panel and wires its buttons. Choose on map switches to a choosing state,
 * onCameraIdle keeps the latest camera target, and confirm turns that target into a Place, or the
 * device location when no target has arrived yet. Back ends the choosing state before it reaches
 * the listener.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetec.lib.R;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.google.android.gms.maps.model.LatLng;

/**
 * The place selector's bottom panel (use case 5): back, the device's location as the place, or a
 * place chosen on the map. While choosing, the map shows the marker image over its centre, and the
 * confirm button takes the camera's target as the place.
 */
public class PlaceSelector extends BaseView {
    /**
     * Argument key under which newInstance stores the device location.
     */
    private static final String LAT_LNG = "lat_lng";

    /**
     * Told when the selector opens and closes.
     */
    public interface PlaceSelectorViewListener {
        void onPlaceSelectorViewShown();

        void onPlaceSelectorViewClosed();
    }

    /**
     * Told of the panel's buttons; a place chosen on the map arrives through onItemClicked.
     */
    public interface ButtonListener {
        void OnBackButtonClicked();

        void onItemClicked(Place place);

        /**
         * The place is null while the device's location is unknown.
         */
        void onMyLocationClicked(Place place);

        void onChooseOnMapClicked();
    }

    /**
     * Both listeners are the parent fragment when it implements them; otherwise they stay null,
     * and every call through them checks for null first.
     */
    private PlaceSelectorViewListener mViewListener;
    private ButtonListener mButtonListener;
    private LatLng mCurrentLocationLatLng;
    /**
     * Set by onCameraIdle; while it is null, confirm falls back to the device location.
     */
    private LatLng mCameraTarget;
    private View mButtons;
    private View mConfirmButton;
    /**
     * True from choose on map until confirm or back; decides whether back is handled here.
     */
    private boolean isChoosingOnMap;

    public static PlaceSelector newInstance(LatLng currentLocation) {
        PlaceSelector placeSelector = new PlaceSelector();
        Bundle args = new Bundle();
        args.putInt("type", 5);
        args.putParcelable(LAT_LNG, currentLocation);
        // Arguments survive re-creation of the fragment, so onAttach can read the location again.
        placeSelector.setArguments(args);
        return placeSelector;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PlaceSelectorViewListener) {
            mViewListener = (PlaceSelectorViewListener) getParentFragment();
        }
        if (getParentFragment() instanceof ButtonListener) {
            mButtonListener = (ButtonListener) getParentFragment();
        }
        // The location is only taken from the arguments when none is set, so a value given through
        // setCurrentLocationLatLng before attach is kept.
        if (mCurrentLocationLatLng == null && getArguments() != null) {
            mCurrentLocationLatLng = getArguments().getParcelable(LAT_LNG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is what this method returns; the panel is inflated with no parent and
        // handed to addBottomView below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View panel = inflater.inflate(R.layout.place_selector, null);
        mButtons = panel.findViewById(R.id.place_selector_buttons);
        mConfirmButton = panel.findViewById(R.id.confirm_location);
        panel.findViewById(R.id.place_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackButtonClicked runs first; while choosing it ends the choosing, and the
                // listener is not told.
                if (!onBackButtonClicked() && mButtonListener != null) {
                    mButtonListener.OnBackButtonClicked();
                }
            }
        });
        panel.findViewById(R.id.my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    // toPlace gives null while the location is unknown, and that null is passed
                    // on.
                    mButtonListener.onMyLocationClicked(toPlace(mCurrentLocationLatLng, getString(R.string.my_location)));
                }
            }
        });
        panel.findViewById(R.id.choose_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel switches to choosing before the listener hears of it.
                showChoosing(true);
                if (mButtonListener != null) {
                    mButtonListener.onChooseOnMapClicked();
                }
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the camera never went idle, the device location is used; if that is null too,
                // the listener gets a null place.
                LatLng target = mCameraTarget != null ? mCameraTarget : mCurrentLocationLatLng;
                // Choosing ends before the listener is told.
                showChoosing(false);
                if (mButtonListener != null) {
                    mButtonListener.onItemClicked(toPlace(target, getString(R.string.chosen_on_map)));
                }
            }
        });
        addBottomView(panel);
        // Told on each creation of the view, after the panel is added; onDestroyView sends the
        // matching close.
        if (mViewListener != null) {
            mViewListener.onPlaceSelectorViewShown();
        }
        return view;
    }

    private static Place toPlace(LatLng latLng, String name) {
        if (latLng == null) {
            return null;
        }
        Place place = new Place();
        place.setName(name);
        // The location is built from the LatLng's latitude, then its longitude.
        place.setLocation(new GeoJSONLocation(latLng.latitude, latLng.longitude));
        return place;
    }

    private void showChoosing(boolean choosing) {
        isChoosingOnMap = choosing;
        mButtons.setVisibility(choosing ? View.GONE : View.VISIBLE);
        mConfirmButton.setVisibility(choosing ? View.VISIBLE : View.GONE);
        // The buttons switch even without a map view; only the marker image needs the inherited
        // mMapFragmentView.
        if (mMapFragmentView == null) {
            return;
        }
        if (choosing) {
            mMapFragmentView.showChooseOnMapMarkerImage();
        } else {
            mMapFragmentView.hideChooseOnMapMarkerImage();
        }
    }

    /**
     * Changes the location used by my location and by the confirm fallback; the panel is not
     * touched.
     */
    public void setCurrentLocationLatLng(LatLng latLng) {
        mCurrentLocationLatLng = latLng;
    }

    @Override
    public void onCameraIdle(LatLng target) {
        // Stored even when not choosing, so confirm always uses the latest settled target.
        mCameraTarget = target;
    }

    /**
     * Back while choosing on the map only ends the choosing.
     */
    @Override
    public boolean onBackButtonClicked() {
        if (isChoosingOnMap) {
            showChoosing(false);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewListener != null) {
            mViewListener.onPlaceSelectorViewClosed();
        }
    }
}

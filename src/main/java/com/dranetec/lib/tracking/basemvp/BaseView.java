/*
 * Provides a base fragment for a bottom panel shown over a map. It inflates a layout with a
 * call-to-action button and a card for custom content, and tells a parent fragment that implements
 * MapFragmentView when its view is created or destroyed, tagging each call with mType. The type
 * comes from the "type" argument read in onCreate, which runs before any view callback passes it
 * on. onAttach finds the parent, onViewCreated and onDestroyView set isViewCreated and notify the
 * parent, and detachView drops the parent link. Most map callbacks have empty bodies for
 * subclasses to override.
 */
package com.dranetec.lib.tracking.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.MapProvider.BaseMapTrackingView;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.model.MarkerModel;

public abstract class BaseView extends Fragment implements BaseMapTrackingView {

    private static final String TAG = BaseView.class.getSimpleName();
    /**
     * The parent fragment, notified when this fragment's view is created or destroyed.
     */
    protected MapFragmentView mMapFragmentView;
    protected MapFragmentCallback mMapFragmentCallback;
    public CTAButton mCTAButton;
    public CardView mBottomView;
    public RelativeLayout mParent;
    /**
     * Sent to the parent in onViewCreated and onDestroyView so it can tell which panel changed. It
     * is filled from the "type" argument and stays 0 when that is absent.
     */
    public int mType = 0;
    protected Context mContext;
    protected DraneTecMapAdapter mDraneTecMapAdapter;
    /**
     * True only between onViewCreated and onDestroyView. It guards the setters below that touch
     * mCTAButton and mBottomView, which are null until onCreateView runs.
     */
    private boolean isViewCreated;

    public BaseView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext is set here rather than in onAttach, so isViewAttached stays false until the
        // view has first been built.
        mContext = getContext();
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.bottom_sliding_up_panel, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the parent does not implement MapFragmentView, mMapFragmentView stays null. Only an
        // error is logged, and the view callbacks below then skip their notifications.
        if (getParentFragment() instanceof MapFragmentView) {
            mMapFragmentView = (MapFragmentView) getParentFragment();
        } else {
            Log.e(TAG, "onAttachFragment: parent fragment must implement onviewcreated");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isViewCreated = true;
        if (mMapFragmentView != null) {
            mMapFragmentView.onViewCreated(mType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        if (mMapFragmentView != null) {
            mMapFragmentView.onViewDestroyed(mType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The argument is read before super.onCreate. A missing key yields 0, and a missing
            // Bundle leaves mType unchanged.
            setType(args.getInt("type", 0));
        }
        super.onCreate(savedInstanceState);

    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public boolean onBackButtonClicked() {
        return false;
    }

    public boolean isViewCreated() {
        return isViewCreated;
    }

    private void initView(View view) {
        mParent = view.findViewById(R.id.parent);
        mCTAButton = view.findViewById(R.id.top_button);
        mBottomView = view.findViewById(R.id.bottom_view);
    }

    /**
     * Needs onCreateView to have run first, because mBottomView is only assigned in initView.
     */
    public void removeBottomView() {
        mBottomView.removeAllViews();
        mBottomView.invalidate();
        mBottomView.requestLayout();
    }

    /**
     * A view can have only one parent, and adding a view that already has one throws
     * IllegalStateException, so the view is detached from its old container first.
     */
    public void addBottomView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mBottomView.addView(view);
    }

    public void hideCTAButton() {
        AnimationUtils.collapse(mCTAButton);
    }

    public void showCTAButton() {
        AnimationUtils.expand(mCTAButton);
    }

    public void setCTAButtonTitle(String title) {
        mCTAButton.setTitle(title);
    }

    public void setCTATitleIconResource(int resId) {
        mCTAButton.setTitleIcon(resId);
    }

    public void setCTAButtonArrowVisibility(boolean visible) {
        // When the view does not exist yet, the call is dropped silently, so a caller must repeat
        // it after onViewCreated.
        if (isViewCreated()) {
            mCTAButton.setArrowButtonVisibility(visible);
        }
    }

    public void setCTAButtonClickListener(CTAButton.OnClickListener buttonClickListener) {
        if (isViewCreated()) {
            mCTAButton.setOnButtonClickListener(buttonClickListener);
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        mDraneTecMapAdapter = draneTecMapAdapter;
    }

    @Override
    public void setMapCallback(MapFragmentCallback mapCallback) {
        mMapFragmentCallback = mapCallback;
    }

    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {

    }

    @Override
    public void onMarkerInfoWindowClick(KeyPair keyPair) {

    }

    @Override
    public MarkerModel getInfoWindowModel(KeyPair markerKey) {
        return null;
    }

    public void removeBottomItems() {

    }

    public void clearView() {

    }

    public void moveCamera(LatLng latLng) {

    }

    @Override
    public void onCameraIdle(LatLng target) {

    }

    public void showBottomView() {
        AnimationUtils.expand(mBottomView);
    }

    public void hideBottomView() {
        AnimationUtils.collapse(mBottomView);
    }

    /**
     * The height is in pixels and goes straight into the card's LayoutParams. Before onViewCreated
     * it is only logged and ignored.
     */
    public void setBottomViewHeight(int height) {
        if (!isViewCreated) {
            Log.e(TAG, "Wait for view to be created: ");
            return;
        }
        mBottomView.getLayoutParams().height = height;
        mBottomView.requestLayout();
    }

    @Override
    public boolean isViewAttached() {
        // Both a parent link and a context are required. detachView clears only the link, so this
        // returns false after it.
        return mMapFragmentView != null && mContext != null;
    }

    @Override
    public void detachView() {
        mMapFragmentView = null;
    }
}

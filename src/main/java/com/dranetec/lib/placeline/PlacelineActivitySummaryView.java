/*
 * Shows today's activity summary as a fragment-based view. On creation it inflates the summary
 * layout, wires its two buttons and sets up a horizontal list, then adds the layout as a bottom
 * view and asks the presenter to fetch the summary for the current time. The presenter is attached
 * in onAttach, which the fragment lifecycle runs before onCreateView, so the fetch has a view to
 * report to. Results come back through addSummary, which refills the list that the adapter shares.
 * The view counts as attached while mMapFragmentView is non-null, and detachView clears that
 * reference after detaching the presenter.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.tracking.basemvp.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Class defines view for showing activity summary for current date
 */
public class PlacelineActivitySummaryView extends BaseView implements IPlacelineActivitySummaryView {
    private TextView mUserName;
    private TextView mSummaryTitle;
    private ImageButton mSettingButton;
    private RecyclerView mSummaryRecyclerView;
    RelativeLayout mParent;
    Button mOpenPlaceline;
    Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Each view instance owns its own presenter, which is attached in onAttach and released in
     * detachView.
     */
    IPlacelineActivitySummaryPresenter<IPlacelineActivitySummaryView> mPresenter = new PlacelineActivitySummaryPresenter();
    /**
     * The adapter is given this same list object, so it must only be changed in place and never
     * reassigned.
     */
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels = new ArrayList<>();
    PlacelineSummaryAdapter mPlacelineSummaryAdapter;
    private RelativeLayout mHeader;

    /**
     * Returns instance of {@link PlacelineActivitySummaryView} class
     *
     * @return instance of {@link PlacelineActivitySummaryView} class
     */
    public static PlacelineActivitySummaryView newInstance() {
        PlacelineActivitySummaryView fragment = new PlacelineActivitySummaryView();
        Bundle args = new Bundle();
        // Type 4 is stored in the arguments and applied again with setType(4) in onCreateView.
        args.putInt("type", 4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is what gets returned; the summary layout inflated below reaches the
        // screen only through addBottomView in initView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParent = (RelativeLayout) layoutInflater.inflate(R.layout.placeline_summary, null);
        initView();
        setType(4);
        // The calendar is rebuilt so the fetch uses the time the view was created, not the time
        // the fragment object was built.
        mCalendar = Calendar.getInstance();
        mPresenter.fetchActivitySummary(mCalendar.getTime());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter.attach(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Once the base detach has run, the method returns early if mMapFragmentView is already
        // null, so the presenter is not detached a second time.
        if (!isViewAttached()) {
            return;
        }
        mPresenter.detach();
        mMapFragmentView = null;
    }

    /**
     * Returns true if view is attached i.e., {@link #mMapFragmentView} is not null
     *
     * @return true if view is attached
     */
    @Override
    public boolean isViewAttached() {
        return mMapFragmentView != null;
    }

    private void initView() {
        mUserName = mParent.findViewById(R.id.user_name);
        mSummaryTitle = mParent.findViewById(R.id.summary_title);
        mSettingButton = mParent.findViewById(R.id.setting);
        mSummaryRecyclerView = mParent.findViewById(R.id.summary_recycler_view);
        mOpenPlaceline = mParent.findViewById(R.id.open_placeline);
        mOpenPlaceline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to use case 3 and shows the back button; mMapFragmentView is used
                // without a null check here.
                mMapFragmentView.showBackButton();
                mMapFragmentView.setUseCaseType(3);
            }
        });
        mSettingButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The settings callback is optional, so clicks are ignored when none is set.
                if (mMapFragmentCallback!=null){
                    mMapFragmentCallback.onSettingButtonClicked();
                }
            }
        });
        // The list must be set up before the layout is handed to addBottomView.
        initPlacelineSummaryRecyclerView();
        addBottomView(mParent);
    }

    private void initPlacelineSummaryRecyclerView() {
        // One blank item is added so the list shows a placeholder before data arrives; because
        // this runs only when the list is empty, a recreated view keeps data it already received.
        if (mPlacelineSummaryItemModels.isEmpty()) {
            mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSummaryRecyclerView.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.placeline_summary_item_offset);
        mSummaryRecyclerView.addItemDecoration(itemDecoration);
        mPlacelineSummaryAdapter = new PlacelineSummaryAdapter(mPlacelineSummaryItemModels, mContext);
        mSummaryRecyclerView.setAdapter(mPlacelineSummaryAdapter);
    }

    @Override
    public void addSummary(String userName, String summaryTitleText,
                           List<PlacelineSummaryItemModel> placelineSummaryItemModels) {
        // The greeting changes only for a non-empty name, so for "Sam" it becomes "Howdy Sam!";
        // otherwise the layout's current text stays.
        if (!HTTextUtils.isEmpty(userName)) {
            mUserName.setText("Howdy " + userName + "!");
        }
        mSummaryTitle.setText(summaryTitleText);

        // Clearing and refilling keeps the list object that the adapter holds, so
        // notifyDataSetChanged shows the new items.
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.addAll(placelineSummaryItemModels);
        mPlacelineSummaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void fetchActivitySummaryError(String errorMessage) {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void receivedEmptyActivitySummary() {

    }
}

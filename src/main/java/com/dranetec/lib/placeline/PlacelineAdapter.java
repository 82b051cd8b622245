/*
 * Adapter that lays out the placeline as one vertical list with an extra row at each end. Position
 * 0 holds a nested horizontal summary list, positions 1 to n show segment position-1, and position
 * n+1 is an empty header/footer row. getItemViewType takes a segment's type from getType(),
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the segment to the
 * matching PlacelineItemModel subtype to fill the row. Selection is stored as an adapter position;
 * a click reports the segment to ItemClickListener, records the position and rebinds every row, so
 * only the selected row's icon keeps the highlight color.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import java.util.List;

/**
 * Adapter class to show placeline segments in recycler view
 */
public class PlacelineAdapter extends RecyclerView.Adapter<PlacelineAdapter.BaseViewHolder> {
    private static final int TYPE_RECYCLER_VIEW = 0;            // summary recycler view at the top
    private static final int TYPE_HEADER_FOOTER = 5;            // header and footer of recycler view

    private Context mContext;
    private List<BasePlacelineModel> mPlacelineItemModels;      // placeline segment/item list
    private ItemClickListener mItemClickListener;               // callback for item click
    private PlacelineSummaryAdapter mPlacelineSummaryAdapter;   // adapter for activity summary list inside recycler view
    private List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels;    // list of current day summary
    /**
     * -1 means nothing is selected; any other value is an adapter position, which is the segment
     * index plus 1 (see setSelectedItem).
     */
    private int selectedPosition = -1;                          // position of currently selected item

    PlacelineAdapter(Context context, List<BasePlacelineModel> placelineSegments,
                     List<PlacelineSummaryItemModel> placelineSummaryItemModels, ItemClickListener itemClickListener) {
        mContext = context;
        // Both lists are held by reference, so changes the caller makes show up only after a
        // notify call.
        this.mPlacelineSummaryItemModels = placelineSummaryItemModels;
        mPlacelineItemModels = placelineSegments;
        mItemClickListener = itemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cases 1 to 4 are the values that segment getType() returns through getItemViewType.
        switch (viewType) {
            case TYPE_RECYCLER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_summary_recyclerview, parent, false);
                return new SummaryHeader(headerView);

            case 1:
                View circleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_circle, parent, false);
                return new Circle(circleView);

            case 2:
                View lineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_line, parent, false);
                return new Line(lineView);

            case 3:
                View ellipseView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_ellipse, parent, false);
                return new Ellipse(ellipseView);

            case 4:
                View errorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_error, parent, false);
                return new Error(errorView);

            case TYPE_HEADER_FOOTER:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_header_footer, parent, false);
                return new HeaderFooter(emptyView);
        }

        // Any view type not handled above falls back to the empty header/footer row instead of
        // failing.
        View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_header_footer, parent, false);
        return new HeaderFooter(emptyView);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int pos) {
        // The position is captured as final so the click listener can use the position from bind
        // time.
        final int position = pos;
        if (holder instanceof SummaryHeader) {
            // mPlacelineSummaryAdapter is assigned in the SummaryHeader constructor, which runs in
            // onCreateViewHolder before this bind, so it is set here.
            mPlacelineSummaryAdapter.notifyDataSetChanged();
        } else if (holder instanceof HeaderFooter) {
            // do nothing
        } else {
            // index for actual positions in the list
            final BasePlacelineModel segment = mPlacelineItemModels.get(position - 1);

            // set selected item color
            if (holder.mGradientDrawable != null) {
                // check if current position is the selected one then change color to selected color
                if (selectedPosition == position) {
                    // For example, setSelectedItem(2) stores 3, so the row at adapter position 3
                    // (segment 2) gets the tracking_experience color and every other row gets
                    // summary_polyline.
                    holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.tracking_experience));
                    holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                } else {
                    // change color to default
                    holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.summary_polyline));
                    holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                }
            }
            // Only the Line branch assigns this.
            int iconResId;
            if (holder instanceof Circle) {
                Circle circle = (Circle) holder;
                PlacelineItemModel.Circle item = (PlacelineItemModel.Circle) segment;
                circle.mActivityTime.setText(item.getTime());
                if (!HTTextUtils.isEmpty(item.getPlaceName())) {
                    circle.mPlaceName.setText(item.getPlaceName());
                } else {
                    // A missing name is cleared explicitly because a recycled holder would
                    // otherwise keep the previous row's place name.
                    circle.mPlaceName.setText("");
                }
            } else if (holder instanceof Line) {
                PlacelineItemModel.Line item = (PlacelineItemModel.Line) segment;
                Line line = (Line) holder;
                line.mActivityType.setText(item.getActivityName().toUpperCase());
                switch (item.getActivityType()) {
                    case DRIVE:
                        iconResId = R.drawable.ic_placeline_drive;
                        break;
                    case WALK:
                        iconResId = R.drawable.ic_placeline_walk;
                        break;
                    case CYCLE:
                        iconResId = R.drawable.ic_placeline_cycle;
                        break;
                    case RUN:
                        // RUN reuses the walk icon, and any other activity type falls to the stop
                        // icon.
                        iconResId = R.drawable.ic_placeline_walk;
                        break;
                    default:
                        iconResId = R.drawable.ic_placeline_stop;
                }
                line.mActivityIcon.setImageResource(iconResId);
                line.mActivityMetaData.setText(item.getActivityMetaData());
            } else if (holder instanceof Ellipse) {
                Ellipse ellipse = (Ellipse) holder;
                PlacelineItemModel.Ellipse item = (PlacelineItemModel.Ellipse) segment;

                ellipse.mStartTime.setText(item.getStartTime());
                ellipse.mEndTime.setText(item.getEndTime());
                if (!HTTextUtils.isEmpty(item.getPlaceName())) {
                    ellipse.mPlaceName.setText(item.getPlaceName());
                } else {
                    ellipse.mPlaceName.setText("");
                }

            } else if (holder instanceof Error) {
                Error error = (Error) holder;
                PlacelineItemModel.Error item = (PlacelineItemModel.Error) segment;
                // This fallback text stays when the reason matches none of the five cases below.
                String errorType = "Unknown Activity";
                switch (item.getUnknownActivityReason()) {
                    case DEVICE_OFF:
                        errorType = mContext.getString(R.string.placeline_device_off);
                        break;
                    case SDK_INACTIVE:
                        errorType = mContext.getString(R.string.placeline_sdk_inactive);
                        break;
                    case LOCATION_DISABLED:
                        errorType = mContext.getString(R.string.placeline_location_disabled);
                        break;
                    case LOCATION_PERMISSION_DENIED:
                        errorType = mContext.getString(R.string.placeline_location_permission_disabled);
                        break;
                    case ACTIVITY_UNKNOWN:
                        errorType = mContext.getString(R.string.placeline_activity_unknown);
                        break;
                }
                error.mErrorText.setText(errorType);
                error.mErrorMetaData.setText(item.getErrorMetaData());
            }

            // change color onClick
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts the adapter position to a segment index; for example, adapter
                    // position 3 gives segment index 2.
                    int pos = position;
                    // index for actual positions in the list
                    if (position == 0) {
                        pos = position;
                    } else if (position == mPlacelineItemModels.size() + 1) {
                        pos = position - 2;
                    } else {
                        pos = position - 1;
                    }

                    // Positions that map outside 0..size-1 are dropped before the listener is
                    // called or the selection changes.
                    if (pos < mPlacelineItemModels.size() && pos >= 0) {
                        if (mItemClickListener != null) {
                            // Passes both the list index and the segment's own getIndex(), which
                            // can differ.
                            mItemClickListener.onItemClick(pos, segment.getIndex());
                        }
                    } else {
                        return;
                    }

                    // Line and Ellipse rows are recolored and tagged at once, ahead of the full
                    // rebind that follows.
                    if (holder instanceof Line || holder instanceof Ellipse) {
                        holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.tracking_experience));
                        holder.parent.setTag("selected");
                        holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                    }
                    // notifyDataSetChanged rebinds all rows, so the previously selected row goes
                    // back to the default color through the bind logic above.
                    selectedPosition = position;
                    PlacelineAdapter.this.notifyDataSetChanged();

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 segments give 5 rows: 0 is the summary, 1 to 3 are segments and 4 is the
        // footer.
        return mPlacelineItemModels.size() + 2; // +2 for overview and header/footer
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_RECYCLER_VIEW;
        } else if (position == mPlacelineItemModels.size() + 1) {
            return TYPE_HEADER_FOOTER;  // append header/footer in the end
        } else {
            // The segment's own type decides which holder and layout the row uses.
            return mPlacelineItemModels.get(position - 1).getType();
        }
    }


    /**
     * Used to set selected item position
     *
     * @param position index of the item in the segment list
     */
    public void setSelectedItem(int position) {
        // Adds 1 for the summary row at position 0; nothing is redrawn here, so rows pick up the
        // color on their next bind.
        selectedPosition = position + 1;
    }

    class Circle extends BaseViewHolder {
        TextView mActivityTime;
        TextView mPlaceName;

        public Circle(View itemView) {
            super(itemView);

            this.mActivityTime = itemView.findViewById(R.id.activity_time);
            this.mPlaceName = itemView.findViewById(R.id.place_name);
            // The icon view's background drawable is the one that gets recolored for selection.
            this.mIcon = itemView.findViewById(R.id.placeline_circle);

            mGradientDrawable = (GradientDrawable) mIcon.getBackground();
        }
    }


    class Ellipse extends BaseViewHolder {
        TextView mStartTime;
        TextView mEndTime;
        TextView mPlaceName;
        TextView mPlacelineAction;
        TextView mActionMetaData;
        ImageButton mExpand;

        public Ellipse(View itemView) {
            super(itemView);

            this.mStartTime = itemView.findViewById(R.id.start_time);
            this.mEndTime = itemView.findViewById(R.id.end_time);
            this.mPlaceName = itemView.findViewById(R.id.place_name);
            this.mPlacelineAction = itemView.findViewById(R.id.placeline_action);
            this.mActionMetaData = itemView.findViewById(R.id.action_meta_data);
            this.mExpand = itemView.findViewById(R.id.expand);
            this.mIcon = itemView.findViewById(R.id.placeline_ellipse);

            // The Ellipse holder loads its recolorable drawable from resources instead of taking
            // it from the icon view.
            mGradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.placeline_elipse, mContext.getTheme());
        }
    }

    class Line extends BaseViewHolder {
        TextView mActivityType;
        TextView mActivityMetaData;
        ImageView mActivityIcon;
        TextView mPlacelineAction;
        TextView mActionMetaData;
        ImageButton mExpand;

        public Line(View itemView) {
            super(itemView);

            this.mActivityType = itemView.findViewById(R.id.activity_type);
            this.mActivityMetaData = itemView.findViewById(R.id.activity_meta_data);
            this.mActivityIcon = itemView.findViewById(R.id.activity_icon);
            this.mPlacelineAction = itemView.findViewById(R.id.placeline_action);
            this.mActionMetaData = itemView.findViewById(R.id.action_meta_data);
            this.mExpand = itemView.findViewById(R.id.expand);
            this.mIcon = itemView.findViewById(R.id.placeline_line);
            mGradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable
                    (mContext.getResources(), R.drawable.placeline_line, mContext.getTheme());
        }
    }

    class Error extends BaseViewHolder {
        TextView mErrorText;
        TextView mErrorMetaData;
        ImageView mErrorIcon;
        /**
         * This DividerView field hides the base mIcon, and mGradientDrawable is never set, so
         * Error rows skip the selection coloring in onBindViewHolder.
         */
        DividerView mIcon;

        public Error(View itemView) {
            super(itemView);

            this.mErrorText = itemView.findViewById(R.id.error_type);
            this.mErrorMetaData = itemView.findViewById(R.id.error_meta_data);
            this.mErrorIcon = itemView.findViewById(R.id.error_icon);
            this.mIcon = itemView.findViewById(R.id.placeline_error);
        }
    }


    /**
     * The row has no content; binding does nothing for it and gives it no click listener.
     */
    class HeaderFooter extends BaseViewHolder {

        public HeaderFooter(View itemView) {
            super(itemView);
        }
    }

    /**
     * Summary header for activityDetail summary view
     */
    class SummaryHeader extends BaseViewHolder {
        RecyclerView mSummaryRecyclerView;
        DividerView mDividerView;

        SummaryHeader(View itemView) {
            super(itemView);

            // Each SummaryHeader builds its own horizontal list and overwrites the adapter's
            // mPlacelineSummaryAdapter, so bind notifies the most recently created header's
            // adapter.
            mSummaryRecyclerView = itemView.findViewById(R.id.summary_recycler_view);
            mDividerView = itemView.findViewById(R.id.divider_view);
            // set divider visible
            mDividerView.setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSummaryRecyclerView.setLayoutManager(linearLayoutManager);
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.placeline_summary_item_offset);
            mSummaryRecyclerView.addItemDecoration(itemDecoration);
            mPlacelineSummaryAdapter = new PlacelineSummaryAdapter(mPlacelineSummaryItemModels, mContext);
            mSummaryRecyclerView.setAdapter(mPlacelineSummaryAdapter);
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;
        ImageView mIcon;
        GradientDrawable mGradientDrawable;

        public BaseViewHolder(View itemView) {
            super(itemView);

            // This layout is where onBindViewHolder attaches the row's click listener.
            this.parent = itemView.findViewById(R.id.parent);
        }
    }

    /**
     * Interface to connect itemClicks to View
     */
    public interface ItemClickListener {
        /**
         * Method is callback when user click on item in recycler view
         *
         * @param index of item
         */
        void onItemClick(int index, int listIndex);
    }

}

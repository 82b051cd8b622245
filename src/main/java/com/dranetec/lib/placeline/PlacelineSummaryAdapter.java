/*
 * Binds each summary item to a row inflated from placeline_summary_item and sets its icon, title
 * and value. The item count and each bind read the caller's list at the moment they run.
 * RecyclerView caches the count, so the caller must send a notify after changing the list, or the
 * count and the list can disagree.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.lib.R;

import java.util.List;

/**
 * Shows the day's summary items side by side; it reads the list it is given, so changes to that
 * list show after a notify.
 */
public class PlacelineSummaryAdapter extends RecyclerView.Adapter<PlacelineSummaryAdapter.ViewHolder> {
    private final List<PlacelineSummaryItemModel> mItems;
    private final Context mContext;

    public PlacelineSummaryAdapter(List<PlacelineSummaryItemModel> items, Context context) {
        mItems = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView adds
        // the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.placeline_summary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlacelineSummaryItemModel item = mItems.get(position);
        // A resId of 0 means no icon, and the drawable is cleared so that a recycled row does not
        // keep the icon of its earlier item.
        if (item.getResId() != 0) {
            holder.icon.setImageResource(item.getResId());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(item.getTitle());
        holder.value.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the three child views once, so binding a row does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.summary_icon);
            title = itemView.findViewById(R.id.summary_item_title);
            value = itemView.findViewById(R.id.summary_item_value);
        }
    }
}

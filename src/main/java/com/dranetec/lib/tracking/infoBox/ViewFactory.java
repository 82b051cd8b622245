/*
 * Builds info box and action summary views from model objects. createInfoBoxView picks a
 * background colour and type from InfoBoxModel.Type and adds rows through addInfoBoxItems;
 * ACTIVITY instead swaps in an ActivityInfoBoxView filled by refreshData. It then shows the alert
 * title when the model asks for it. createActionSummaryView makes a header and one item view per
 * summary item and passes them to ActionSummaryView.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.tracking.ActionSummaryHeaderView;
import com.dranetec.lib.tracking.ActionSummaryItemView;
import com.dranetec.lib.tracking.ActionSummaryView;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

public class ViewFactory {
    private static final String TAG = ViewFactory.class.getSimpleName();

    public static InfoBoxView createInfoBoxView(Context context, InfoBoxModel infoBoxModel, DraneTecMapAdapter mapAdapter) {
        // The plain view is created first so each case can colour it; the ACTIVITY case replaces
        // it.
        InfoBoxView infoBoxView = new InfoBoxView(context);
        switch (infoBoxModel.getType()) {
            case ETA:
                infoBoxView.setSourceType();
                infoBoxView.setType(InfoBoxModel.Type.ETA);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;

            case ACTIVITY:
                infoBoxView.setNormalType();
                // The call above acts on the instance replaced here. The returned view gets its
                // own normal colour from its constructor.
                infoBoxView = new ActivityInfoBoxView(context);
                infoBoxView.setType(InfoBoxModel.Type.ACTIVITY);
                // ActivityInfoBoxView fills its fixed slots from the model's list, not through
                // addInfo.
                infoBoxView.refreshData(infoBoxModel);
                break;

            case ERROR:
                infoBoxView.setErrorType();
                infoBoxView.setType(InfoBoxModel.Type.ERROR);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;

            case SOURCE_SUMMARY:
                infoBoxView.setSourceType();
                infoBoxView.setType(InfoBoxModel.Type.SOURCE_SUMMARY);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;

            case DESTINATION_SUMMARY:
                infoBoxView.setDestinationType();
                infoBoxView.setType(InfoBoxModel.Type.DESTINATION_SUMMARY);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;
            // Any other type returns a plain box with no rows, and its getType returns null.
            default:
                break;
        }

        //add title if available
        if (infoBoxModel.showAlertTitle()) {
            infoBoxView.setAlertTitle(infoBoxModel.getAlertTitle());
            infoBoxView.showAlert();
        }
        return infoBoxView;
    }

    /**
     * Rows are added in list order, so the first model becomes the visible row and the rest go
     * into the collapsible part.
     */
    private static void addInfoBoxItems(Context context, InfoBoxView infoBoxView, List<InfoBoxItemModel> items) {
        for (InfoBoxItemModel infoBoxItemModel : items) {
            InfoBoxItemView infoBoxItem = new InfoBoxItemView(context);
            infoBoxItem.setInfoBoxItemModel(infoBoxItemModel);
            infoBoxView.addInfo(infoBoxItem);
        }
    }

    /**
     * For example, a model with three summary items gives one header and three item views in the
     * same order.
     */
    public static ActionSummaryView createActionSummaryView(Context context, ActionSummaryModel model, DraneTecMapAdapter mapAdapter) {
        ActionSummaryHeaderView headerView = new ActionSummaryHeaderView(context);
        headerView.setHeaderText(model.getHeaderTitle());
        List<ActionSummaryItemView> list = new ArrayList<>();
        for (ActionSummaryModel.Item item : model.getSummaryItem()) {
            ActionSummaryItemView itemView = new ActionSummaryItemView(context);
            itemView.setDescription(item.getDescription());
            itemView.setTitle(item.getTitle());
            list.add(itemView);
        }
        return new ActionSummaryView(context, headerView, list);
    }
}

/*
 * Checks that ViewFactory builds info boxes and action summaries from their models. Each
 * InfoBoxModel type picks a background colour, and ACTIVITY also picks its own view class; rows
 * after the first go into a collapsed expanded view behind the first row's arrow. Further tests
 * check that toggling flips visibility, that refreshData rebinds existing rows and adds missing
 * ones, and that the summary and activity boxes format their details. Robolectric's application
 * context lets colour resources resolve.
 */
package com.dranetec.lib.tracking.infoBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.ActionSummaryView;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFactoryTest {
    /**
     * The application context resolves colour resources and inflates the views under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each title yields a model with description "about " plus the title and two null fields;
     * rows("A") gives ("A", "about A", null, null).
     */
    private static List<InfoBoxItemModel> rows(String... titles) {
        InfoBoxItemModel[] models = new InfoBoxItemModel[titles.length];
        for (int i = 0; i < titles.length; i++) {
            models[i] = new InfoBoxItemModel(titles[i], "about " + titles[i], null, null);
        }
        return Arrays.asList(models);
    }

    /**
     * Assumes the background is a plain ColorDrawable; any other drawable fails the cast.
     */
    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void infoBoxOfEachTypeHasItsColourRowsAndAlert() {
        InfoBoxModel model = new InfoBoxModel(InfoBoxModel.Type.ETA, rows("ETA", "Distance", "Speed"))
                .setAlertTitle("Delayed");
        InfoBoxView box = ViewFactory.createInfoBoxView(context, model, null);

        assertEquals(InfoBoxModel.Type.ETA, box.getType());
        // ETA boxes use the source colour.
        assertEquals(color(R.color.info_box_source), background(box.infoBoxItems));
        // The first row stands alone, the others wait collapsed behind its arrow.
        assertEquals(2, box.infoBoxItems.getChildCount());
        InfoBoxItemView first = (InfoBoxItemView) box.infoBoxItems.getChildAt(0);
        assertEquals("ETA", first.title.getText().toString());
        assertEquals("about ETA", first.description.getText().toString());
        // The extra rows sit in expandedView, the second child, hidden until toggled.
        assertSame(box.expandedView, box.infoBoxItems.getChildAt(1));
        assertEquals(View.GONE, box.expandedView.getVisibility());
        assertEquals("Distance", ((InfoBoxItemView) box.expandedView.getChildAt(0)).title.getText().toString());
        assertEquals("Speed", ((InfoBoxItemView) box.expandedView.getChildAt(1)).title.getText().toString());
        // The arrow shows because rows are hidden behind it.
        assertEquals(View.VISIBLE, first.arrow.getVisibility());
        assertTrue(box.isAlertVisible());
        assertEquals("Delayed", box.alertTitle.getText().toString());

        assertEquals(color(R.color.info_box_error), background(ViewFactory.createInfoBoxView(context,
                new InfoBoxModel(InfoBoxModel.Type.ERROR, rows("No signal")), null).infoBoxItems));
        assertEquals(color(R.color.info_box_source), background(ViewFactory.createInfoBoxView(context,
                new InfoBoxModel(InfoBoxModel.Type.SOURCE_SUMMARY, rows("Start")), null).infoBoxItems));
        InfoBoxView destination = ViewFactory.createInfoBoxView(context,
                new InfoBoxModel(InfoBoxModel.Type.DESTINATION_SUMMARY, rows("End")), null);
        assertEquals(color(R.color.info_box_destination), background(destination.infoBoxItems));
        // A model without an alert title keeps the alert hidden.
        assertEquals(View.GONE, destination.alertTitle.getVisibility());

        InfoBoxView activity = ViewFactory.createInfoBoxView(context,
                new InfoBoxModel(InfoBoxModel.Type.ACTIVITY, rows("Walking", "12 min", "80%")), null);
        // ACTIVITY yields a subclass with fixed type, metadata and battery rows, filled from the
        // first three models in order.
        assertTrue(activity instanceof ActivityInfoBoxView);
        ActivityInfoBoxView activityBox = (ActivityInfoBoxView) activity;
        assertEquals(color(R.color.info_box_normal), background(activityBox.infoBoxItems));
        assertEquals("Walking", activityBox.activityType.title.getText().toString());
        assertEquals("12 min", activityBox.activityMetaData.title.getText().toString());
        assertEquals("80%", activityBox.battery.title.getText().toString());
    }

    @Test
    public void actionSummaryHasHeaderThenItemsInOrder() {
        ActionSummaryModel model = new ActionSummaryModel("Trip summary", Arrays.asList(
                new ActionSummaryModel.Item("Distance", "4.2 km"),
                new ActionSummaryModel.Item("Time", "18 min")));
        ActionSummaryView view = ViewFactory.createActionSummaryView(context, model, null);

        // One header TextView plus one LinearLayout per item, so two items make three children.
        assertEquals(3, view.getChildCount());
        assertEquals("Trip summary", ((TextView) view.getChildAt(0)).getText().toString());
        LinearLayout second = (LinearLayout) view.getChildAt(2);
        assertEquals("Time", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals("18 min", ((TextView) second.getChildAt(1)).getText().toString());
    }

    @Test
    public void toggleExpandsThenCollapsesTheExtraRows() {
        InfoBoxView box = ViewFactory.createInfoBoxView(context,
                new InfoBoxModel(InfoBoxModel.Type.ETA, rows("A", "B")), null);
        InfoBoxItemView first = box.infoBoxItemViews.get(0);

        // The one toggle after the first layout opens the box.
        box.onGlobalLayout();
        assertEquals(View.VISIBLE, box.expandedView.getVisibility());
        assertEquals(View.INVISIBLE, first.arrow.getVisibility());

        // A second toggle collapses the rows and shows the arrow again.
        box.toggleExpandCollapse();
        assertEquals(View.GONE, box.expandedView.getVisibility());
        assertEquals(View.VISIBLE, first.arrow.getVisibility());

        // Refreshing rebinds rows by index and adds the missing ones.
        box.refreshData(new InfoBoxModel(InfoBoxModel.Type.ETA, rows("A2", "B2", "C2")).setAlertTitle("late"));
        // The first row view is reused and rebound, not replaced.
        assertEquals("A2", first.title.getText().toString());
        assertEquals(3, box.infoBoxItemViews.size());
        assertEquals("C2", box.infoBoxItemViews.get(2).title.getText().toString());
    }

    @Test
    public void summaryBoxShowsDistanceUnitAndTime() {
        SummaryInfoBoxView box = new SummaryInfoBoxView(context);
        box.addDetail("12.5", "km", "30 min");
        // The title joins distance and unit with " | ", and a null time shows "Not Available".
        assertEquals("12.5 | km", box.item.title.getText().toString());
        assertEquals("30 min", box.item.description.getText().toString());
        box.addDetail("3", "mi", null);
        assertEquals("Not Available", box.item.description.getText().toString());
    }

    @Test
    public void activityBoxShowsArrowOnlyWithHiddenRows() {
        ActivityInfoBoxView box = new ActivityInfoBoxView(context);
        box.refreshData(new InfoBoxModel(InfoBoxModel.Type.ACTIVITY, rows("Driving")));
        // With a single row nothing is hidden, so the arrow stays invisible.
        assertEquals(View.INVISIBLE, box.activityType.arrow.getVisibility());

        box.refreshData(new InfoBoxModel(InfoBoxModel.Type.ACTIVITY, rows("Driving", "3 km")));
        assertEquals(View.VISIBLE, box.activityType.arrow.getVisibility());
        box.toggleExpandCollapse();
        assertEquals(View.VISIBLE, box.expandView.getVisibility());
        assertEquals(View.INVISIBLE, box.activityType.arrow.getVisibility());

        box.refreshData(new InfoBoxModel(InfoBoxModel.Type.ACTIVITY, Collections.<InfoBoxItemModel>emptyList()));
        // An empty model hides the whole item container.
        assertEquals(View.GONE, box.infoBoxItems.getVisibility());
    }
}

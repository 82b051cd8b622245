/*
 * Drives PlacelineAdapter under Robolectric with four placeline rows and an empty summary list. It
 * checks the row count, the view type of each position, what binding puts on each holder and which
 * indexes a click reports. Holders are created against a real RecyclerView with a linear layout
 * manager, so inflation and binding run as they would on a device.
 */
package com.dranetec.lib.placeline;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.UnknownActivityReason;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacelineAdapterTest {

    @Test
    public void rowsAreSummarySegmentsFooterAndClicksReportTheSegment() {
        Context context = RuntimeEnvironment.getApplication();
        // The first constructor argument is the segment index the row shows; the Circle and the
        // Line both belong to segment 0.
        List<BasePlacelineModel> rows = Arrays.<BasePlacelineModel>asList(
                new PlacelineItemModel.Circle(0, "9:00 AM", null),
                new PlacelineItemModel.Line(0, UserActivity.ActivityType.RUN, "2.0 km | 12 min"),
                new PlacelineItemModel.Ellipse(1, "9:12 AM", "10:40 AM", "Office"),
                new PlacelineItemModel.Error(2, UnknownActivityReason.DEVICE_OFF, "10:40 AM - 11:00 AM"));
        final List<int[]> clicks = new ArrayList<>();
        PlacelineAdapter adapter = new PlacelineAdapter(context, rows, new ArrayList<PlacelineSummaryItemModel>(),
                new PlacelineAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int index, int listIndex) {
                        clicks.add(new int[]{index, listIndex});
                    }
                });

        // Position 0 is the summary, even with an empty summary list, positions 1 to 4 are the
        // rows and 5 is the footer: 4 + 2 = 6.
        assertEquals(6, adapter.getItemCount());
        int[] types = new int[6];
        for (int position = 0; position < 6; position++) {
            types[position] = adapter.getItemViewType(position);
        }
        // Each position has its own view type here, in order: summary, circle, line, ellipse,
        // error, footer.
        assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(types));

        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        PlacelineAdapter.BaseViewHolder line = adapter.onCreateViewHolder(parent, 2);
        adapter.onBindViewHolder(line, 2);
        // The activity type is shown as its enum name.
        assertEquals("RUN", ((PlacelineAdapter.Line) line).mActivityType.getText().toString());

        PlacelineAdapter.BaseViewHolder error = adapter.onCreateViewHolder(parent, 4);
        adapter.onBindViewHolder(error, 4);
        // The DEVICE_OFF reason is shown as readable text.
        assertEquals("Device off", ((PlacelineAdapter.Error) error).mErrorText.getText().toString());

        // A recycled row loses the name it showed when its new place has none.
        PlacelineAdapter.BaseViewHolder circle = adapter.onCreateViewHolder(parent, 1);
        ((PlacelineAdapter.Circle) circle).mPlaceName.setText("Home");
        adapter.onBindViewHolder(circle, 1);
        // The Circle's null place name binds as empty text, clearing the "Home" left by the
        // earlier bind.
        assertEquals("", ((PlacelineAdapter.Circle) circle).mPlaceName.getText().toString());

        PlacelineAdapter.BaseViewHolder ellipse = adapter.onCreateViewHolder(parent, 3);
        adapter.onBindViewHolder(ellipse, 3);
        assertEquals("Office", ((PlacelineAdapter.Ellipse) ellipse).mPlaceName.getText().toString());
        ellipse.parent.performClick();
        // Row 3 is the third list row and shows segment 1.
        assertEquals(1, clicks.size());
        // The first number is the adapter position minus the summary row (3 − 1 = 2); the second
        // is the model's segment index.
        assertEquals("[2, 1]", Arrays.toString(clicks.get(0)));
    }
}

/*
 * Turns a four-segment day parsed from JSON into placeline rows and summary entries through
 * PlacelinePresenter's static methods. It checks row types, segment indexes and the formatted
 * texts. Nothing here needs an Android runtime.
 */
package com.dranetec.lib.placeline;

import static org.junit.Assert.assertEquals;

import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.models.UnknownActivityReason;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PlacelinePresenterTest {

    @Test
    public void tripsGetCirclesAwayFromStopsAndUnknownStretchesAReason() {
        List<Segment> segments = Arrays.asList(new Gson().fromJson("[{'type':'walk','distance':400,'duration':300},"
                + "{'type':'unknown'},{'type':'stop','place':{'name':'Home'}},"
                + "{'type':'drive','distance':1530,'duration':600}]", Segment[].class));
        List<BasePlacelineModel> rows = PlacelinePresenter.createItems(segments);

        int[] types = new int[rows.size()];
        int[] indexes = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            types[i] = rows.get(i).getType();
            indexes[i] = rows.get(i).getIndex();
        }
        // circle, walk, unknown, stop, drive (no circle after the stop), end circle
        assertEquals("[1, 2, 4, 3, 2, 1]", Arrays.toString(types));
        // Each row keeps the index of its segment: the start circle shares 0 with the walk, and
        // the end circle shares 3 with the drive.
        assertEquals("[0, 0, 1, 2, 3, 3]", Arrays.toString(indexes));
        assertEquals(UnknownActivityReason.ACTIVITY_UNKNOWN, ((PlacelineItemModel.Error) rows.get(2)).getUnknownActivityReason());
        assertEquals("Home", ((PlacelineItemModel.Ellipse) rows.get(3)).getPlaceName());
        // 1530 m is shown as "1.5 km" and 600 s as "10 min".
        assertEquals("1.5 km | 10 min", ((PlacelineItemModel.Line) rows.get(4)).getActivityMetaData());

        List<PlacelineSummaryItemModel> summary = PlacelinePresenter.createSummary(segments);
        // Entries come in the order drive, walk, stop. The walk's 400 m reads 0.4 km, and the
        // stop, which has no duration, reads 0 min.
        assertEquals("DRIVE 1.5 km, WALK 0.4 km, STOP 0 min", summary.get(0).getTitle() + " " + summary.get(0).getValue()
                + ", " + summary.get(1).getTitle() + " " + summary.get(1).getValue()
                + ", " + summary.get(2).getTitle() + " " + summary.get(2).getValue());
    }
}

/*
 * Drives DraneTecMapFragment through bottom panels picked with setUseCaseType, on a MapScreen
 * whose map is a MapRenderer, with data from the API replacement rule. Tests that need history
 * first run MapScreen.trackDay, leaving the server with two activities and four locations, then
 * check both the panel's views and what the renderer was asked to draw. Panels post UI work and
 * fetch data off the main thread, so each step flushes the main looper with idle or settle and
 * waits for results with waitFor before asserting.
 */
package com.dranetec.lib.tracking.MapProvider;

import static com.dranetec.lib.ApiReplacementRule.deliverLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverTransition;
import static com.dranetec.lib.ApiReplacementRule.waitFor;
import static com.dranetec.lib.tracking.MapProvider.MapScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetec.lib.ApiReplacementRule;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.User;
import com.dranetec.lib.placeline.Placeline;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each bottom view inside the map screen, with data from the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UseCaseViewsTest {
    /**
     * Supplies the server that trackDay and the waitFor conditions query.
     */
    @Rule
    public final ApiReplacementRule api = new ApiReplacementRule();

    /**
     * Records places chosen and buttons pressed.
     */
    static class Events extends MapFragmentCallback {
        /**
         * Events in the order they happen: a LatLng for each chosen place, then "back" or
         * "setting"; tests index into it by click order.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onExpectedPlaceSelected(Place place) {
            events.add(place.getLocation().getLatLng());
        }

        @Override
        public boolean onBackButtonPressed() {
            events.add("back");
            // Returns true to the fragment; the tests check only the recorded event.
            return true;
        }

        @Override
        public void onSettingButtonClicked() {
            events.add("setting");
        }
    }

    /**
     * Advances the main looper clock by one second, so delayed posts run that idle alone would
     * leave pending.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Finds the view by id inside the panel's own view; null when the panel has no such view.
     */
    private static RecyclerView list(BaseView panel, int id) {
        return panel.getView().findViewById(id);
    }

    @Test
    public void locationSharingShowsTheDeviceAndTodaysTrail() throws Exception {
        User user = MapScreen.trackDay(api.server());
        // The device's last known fix equals the fourth fix delivered by trackDay, so the hero
        // marker starts there.
        MapScreen.deviceAt(48.88, 2.35);
        MapScreen screen = new MapScreen();
        // Turns on the trailing polyline, which the assertions below rely on.
        screen.fragment.setMapAdapter(new DraneTecMapAdapter(screen.activity) {
            @Override
            public boolean showTrailingPolyline() {
                return true;
            }
        });
        screen.fragment.setUseCaseType(2);
        idle();
        // The trail comes from a background fetch, so the test waits until the renderer holds a
        // polyline.
        waitFor(() -> screen.renderer.polylines.size() == 1);

        MapRenderer.Bag hero = screen.renderer.markers.get(0);
        assertEquals(new LatLng(48.88, 2.35), hero.get("Position"));
        // The tag was stored wrapped through the Bag's zze route, so it is unwrapped before
        // comparing.
        assertEquals(new KeyPair(user.getId(), MarkerModel.Type.HERO), com.google.android.gms.dynamic.ObjectWrapper
                .unwrap((com.google.android.gms.dynamic.IObjectWrapper) hero.get("Tag")));
        assertEquals(1, screen.renderer.overlays.size());
        // The trail holds the three fixes delivered while driving.
        assertEquals(3, ((List<?>) screen.renderer.polylines.get(0).get("Points")).size());
        assertEquals("newLatLngBounds", screen.renderer.lastCameraUpdate());

        // A third activity and a fifth location extend the drive the trail shows.
        deliverTransition(DetectedActivity.IN_VEHICLE);
        waitFor(() -> api.server().getActivities(user.getId()).size() == 3);
        MapScreen.deviceAt(48.89, 2.35);
        deliverLocation(48.89, 2.35, System.currentTimeMillis());
        waitFor(() -> api.server().getLocations(user.getId()).size() == 5);
        // Advances the clock by one poll period so the fragment's polling fetch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BuildConfig.POLL_TIMER_DURATION));
        waitFor(() -> ((List<?>) screen.renderer.polylines.get(0).get("Points")).size() == 4);
        settle();
        // The same marker Bag now holds the new fix, so the marker was moved through its setter
        // rather than redrawn.
        assertEquals(new LatLng(48.89, 2.35), hero.get("Position"));
    }

    @Test
    public void orderAndTransportPanelsHoldWhatTheirCallersAdd() {
        MapScreen screen = new MapScreen();
        // Both panel types must keep added content as the first bottom child, take a height of
        // 120, and hide the CTA button.
        for (int type = 0; type < 2; type++) {
            BaseView panel = screen.fragment.setUseCaseType(type);
            idle();
            TextView content = new TextView(screen.activity);
            panel.addBottomView(content);
            panel.setBottomViewHeight(120);
            assertSame(content, panel.mBottomView.getChildAt(0));
            assertEquals(120, panel.mBottomView.getLayoutParams().height);
            assertEquals(View.GONE, panel.mCTAButton.getVisibility());
        }
    }

    @Test
    public void placeSelectorGivesMyLocationOrTheMapsCentre() {
        MapScreen.deviceAt(48.85, 2.35);
        MapScreen screen = new MapScreen();
        Events events = new Events();
        screen.fragment.setMapCallback(events);
        BaseView panel = screen.fragment.setUseCaseType(5);
        idle();
        View view = panel.getView();

        // My location reports the device's last known fix.
        view.findViewById(R.id.my_location).performClick();
        assertEquals(new LatLng(48.85, 2.35), events.events.get(0));

        view.findViewById(R.id.choose_on_map).performClick();
        settle();
        View markerImage = screen.fragment.getView().findViewById(R.id.choose_on_map_marker);
        assertEquals(View.VISIBLE, markerImage.getVisibility());
        // Replacing the camera makes getCameraPosition return the new target; onCameraIdle is then
        // called as the map would after a move.
        screen.renderer.camera = new CameraPosition(new LatLng(48.9, 2.4), 15, 0, 0);
        screen.fragment.onCameraIdle();
        view.findViewById(R.id.confirm_location).performClick();
        settle();
        assertEquals(new LatLng(48.9, 2.4), events.events.get(1));
        assertEquals(View.GONE, markerImage.getVisibility());

        view.findViewById(R.id.place_selector_back).performClick();
        assertEquals("back", events.events.get(2));
    }

    /**
     * Counts items in the summary list inside the header row at position 0; 0 while that row is
     * not laid out, so waitFor polls through the placeholder.
     */
    private static int summaryItems(RecyclerView rows) {
        RecyclerView.ViewHolder header = rows.findViewHolderForAdapterPosition(0);
        return header == null ? 0 : ((RecyclerView) header.itemView.findViewById(R.id.summary_recycler_view))
                .getAdapter().getItemCount();
    }

    /**
     * Clicks a CTA arrow and waits for the day's placeline: the summary's placeholder gives way
     * to its three items.
     */
    private static void step(BaseView panel, RecyclerView rows, int arrow) {
        panel.getView().findViewById(arrow).performClick();
        waitFor(() -> summaryItems(rows) == 3);
    }

    @Test
    public void placelineListsTheDayStepsDaysAndDrawsAClickedSegment() throws Exception {
        MapScreen.trackDay(api.server());
        MapScreen screen = new MapScreen();
        BaseView panel = screen.fragment.setUseCaseType(3);
        idle();
        RecyclerView rows = list(panel, R.id.placeline_recycler_view);
        // Summary, start circle, drive line, stop ellipse, footer; the drive is drawn first.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // Only today's drive segment is drawn at first.
        waitFor(() -> screen.renderer.polylines.size() == 1);
        assertEquals(3, ((List<?>) screen.renderer.polylines.get(0).get("Points")).size());

        CTAButton cta = panel.mCTAButton;
        assertEquals("TODAY", cta.getTitle().toString());
        // One day back has no tracking, leaving two rows, and the drive polyline of today is
        // removed from the map.
        step(panel, rows, R.id.cta_left);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(true, screen.renderer.polylines.get(0).get("Removed"));
        step(panel, rows, R.id.cta_left);
        String twoDaysAgo = cta.getTitle().toString();
        step(panel, rows, R.id.cta_right);
        String yesterday = cta.getTitle().toString();
        // The day after two days ago is neither that day nor today.
        assertTrue(!yesterday.equals("TODAY") && !yesterday.equals(twoDaysAgo));
        step(panel, rows, R.id.cta_right);
        assertEquals("TODAY", cta.getTitle().toString());
        assertEquals(5, rows.getAdapter().getItemCount());
        // Back on today the drive is drawn again as a new polyline, so the renderer now holds two.
        assertEquals(2, screen.renderer.polylines.size());
        // On today the right button stays and fetches nothing.
        panel.getView().findViewById(R.id.cta_right).performClick();
        assertEquals("TODAY", cta.getTitle().toString());
        // The summary still holds three items, so no refetch replaced it.
        assertEquals(3, summaryItems(rows));
        settle();
        // Position 3 is the stop row; clicking it leaves the first marker at the fourth fix,
        // (48.88, 2.35).
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.parent).performClick();
        assertEquals(new LatLng(48.88, 2.35), screen.renderer.markers.get(0).get("Position"));

        panel.getView().findViewById(R.id.cta_title).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A year back plus one day: the left arrow then reaches the date exactly one year ago, and
        // the right arrow returns to the picked day, which is not today although it has today's
        // day of month.
        day.add(Calendar.YEAR, -1);
        day.add(Calendar.DATE, 1);
        picker.onDateChanged(picker.getDatePicker(), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> summaryItems(rows) == 3);
        step(panel, rows, R.id.cta_left);
        assertFalse(cta.getTitle().toString().equals("TODAY"));
        // A year back the day of month is today's, yet the right button steps on a day.
        step(panel, rows, R.id.cta_right);
        assertFalse(cta.getTitle().toString().equals("TODAY"));
    }

    @Test
    public void activitySummaryGreetsAndOpensThePlaceline() throws Exception {
        MapScreen.trackDay(api.server());
        MapScreen screen = new MapScreen();
        Events events = new Events();
        screen.fragment.setMapCallback(events);
        BaseView panel = screen.fragment.setUseCaseType(4);
        idle();
        TextView greeting = panel.getView().findViewById(R.id.user_name);
        // The greeting uses the name Ann given in trackDay.
        waitFor(() -> greeting.getText().toString().equals("Howdy Ann!"));
        RecyclerView items = list(panel, R.id.summary_recycler_view);
        settle();
        String[] titles = {"DRIVE", "WALK", "STOP"};
        for (int i = 0; i < 3; i++) {
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.summary_item_title)).getText().toString());
        }
        // Matches the three drive fixes spanning 0.02 degrees of latitude, about 2.22 km, shown to
        // one decimal.
        assertEquals("2.2 km", ((TextView) items.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.summary_item_value)).getText().toString());

        panel.getView().findViewById(R.id.setting).performClick();
        assertEquals("setting", events.events.get(0));
        // Opening the placeline switches to use case 3, replaces the bottom panel so the container
        // keeps one child, and shows the back button.
        panel.getView().findViewById(R.id.open_placeline).performClick();
        idle();
        assertEquals(3, screen.fragment.getUseCaseType());
        assertTrue(screen.fragment.getUseCaseBottomView() instanceof Placeline);
        assertEquals(1, ((ViewGroup) screen.fragment.getView().findViewById(R.id.bottom_container)).getChildCount());
        assertEquals(View.VISIBLE, screen.fragment.getView().findViewById(R.id.back_button).getVisibility());
    }
}

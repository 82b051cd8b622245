/*
 * Exercises DraneTecMapFragment inside a MapScreen host under Robolectric. The first test covers
 * the bottom use-case views, the error sheet and the back handling. The others cover markers,
 * route polylines, camera bounds, the pulse radius and info-window anchors. MapScreen provides the
 * fragment, its activity and a recording MapRenderer. The tests read back that renderer's calls,
 * markers, polylines, overlays and camera updates. idle() runs after each step that changes the
 * screen and before the assertions on it.
 */
package com.dranetec.lib.tracking.MapProvider;

import static com.dranetec.lib.tracking.MapProvider.MapScreen.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetec.lib.ApiReplacementRule;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.models.HTMarker;
import com.dranetec.lib.internal.consumer.view.PlaceSelector.PlaceSelector;
import com.dranetec.lib.internal.consumer.view.TouchableSupportMapFragment;
import com.dranetec.lib.placeline.Placeline;
import com.dranetec.lib.placeline.PlacelineActivitySummaryView;
import com.dranetec.lib.tracking.UseCase.LocationSharing.LocationSharingView;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingView;
import com.dranetec.lib.tracking.UseCase.Transport.TransportTrackingView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map screen, and the rules its map work rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DraneTecMapFragmentTest {
    @Rule
    public final ApiReplacementRule api = new ApiReplacementRule();

    /**
     * Records the callbacks; back is consumed when asked.
     */
    static class Events extends MapFragmentCallback {
        /**
         * The callbacks in arrival order; the tests check only whether an entry is present.
         */
        final List<String> events = new ArrayList<>();
        /**
         * The value onBackButtonPressed returns. true keeps the activity alive, and false lets the
         * back press finish it.
         */
        boolean consumeBack;

        @Override
        public boolean onBackButtonPressed() {
            events.add("back");
            return consumeBack;
        }

        @Override
        public void onErrorActionButtonClicked() {
            events.add("error button");
        }

        @Override
        public void onBottomBaseViewCreated(int useCaseType) {
            events.add("created " + useCaseType);
        }
    }

    /**
     * Builds a marker model at the given point with the source marker drawable, leaving the view
     * and other optional parts null.
     */
    private static MarkerModel marker(String id, MarkerModel.Type type, double latitude, double longitude) {
        return new MarkerModel(new LatLng(latitude, longitude), null, null, R.drawable.source_marker, id, type, null);
    }

    @Test
    public void mapScreenShowsBottomViewsButtonsAndErrorSheet() {
        MapScreen screen = new MapScreen();
        DraneTecMapFragment fragment = screen.fragment;
        View view = fragment.getView();
        // The map lives in a child fragment under R.id.map.
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.map) instanceof TouchableSupportMapFragment);
        Events events = new Events();
        fragment.setMapCallback(events);
        fragment.setMapAdapter(new DraneTecMapAdapter(fragment.getContext()));
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bound_button).getVisibility());

        // The array index is the use-case type code passed to setUseCaseType, from 0 for order
        // tracking to 5 for the place selector.
        Class<?>[] panels = {OrderTrackingView.class, TransportTrackingView.class, LocationSharingView.class,
                Placeline.class, PlacelineActivitySummaryView.class, PlaceSelector.class};
        for (int type = 0; type < panels.length; type++) {
            BaseView panel = fragment.setUseCaseType(type);
            idle();
            assertTrue(panels[type].isInstance(panel));
            assertSame(panel, fragment.getUseCaseBottomView());
            assertSame(view.findViewById(R.id.bottom_container), panel.getView().getParent());
            // Each new panel replaces the previous one, so the container always holds exactly one
            // child, and the callback receives the type code.
            assertEquals(1, ((ViewGroup) view.findViewById(R.id.bottom_container)).getChildCount());
            assertTrue(events.events.contains("created " + type));
        }
        // Once a panel has been shown, the background view is gone.
        assertEquals(View.GONE, view.findViewById(R.id.background).getVisibility());

        fragment.showErrorBottomSheet("No network", "Retry");
        idle();
        // The error sheet is a child fragment with the tag "error". Its button reaches the
        // callback's onErrorActionButtonClicked.
        Fragment sheet = fragment.getChildFragmentManager().findFragmentByTag("error");
        assertEquals("No network", ((TextView) sheet.getView().findViewById(R.id.error_message)).getText().toString());
        assertEquals("Retry", ((TextView) sheet.getView().findViewById(R.id.error_button)).getText().toString());
        sheet.getView().findViewById(R.id.error_button).performClick();
        assertTrue(events.events.contains("error button"));

        // The back key goes back once: the activity pops the entry on its stack and stays.
        screen.activity.getSupportFragmentManager().beginTransaction().addToBackStack(null).commit();
        idle();
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A down and an up event together make one full back key press.
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, screen.activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(screen.activity.isFinishing());
        // Cleared so that the checks below see only the back-button events.
        events.events.clear();

        // Back goes to the bottom view, then the callback, then the activity.
        fragment.setUseCaseType(0);
        idle();
        events.consumeBack = true;
        view.findViewById(R.id.back_button).performClick();
        idle();
        assertTrue(events.events.contains("back"));
        assertFalse(screen.activity.isFinishing());
        events.consumeBack = false;
        // With consumeBack false the press falls through to the activity, which then finishes.
        view.findViewById(R.id.back_button).performClick();
        idle();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void mapDrawsMarkersRoutesBoundsAndKeepsCustomMarkers() {
        MapScreen screen = new MapScreen();
        DraneTecMapFragment fragment = screen.fragment;
        MapRenderer map = screen.renderer;
        // The listeners, info-window adapter and map style are set on the map when the screen is
        // built, with the compass turned off.
        assertTrue(map.calls.containsAll(Arrays.asList("setOnCameraIdleListener", "setOnMarkerClickListener",
                "setInfoWindowAdapter", "setMapStyle")));
        assertEquals(false, map.uiSettings.get("CompassEnabled"));

        Marker hero = fragment.addOrUpdateMarker(marker("ann", MarkerModel.Type.HERO, 48.85, 2.35));
        // A marker is tagged with the KeyPair of its id and type. A second call with the same key
        // moves the existing marker instead of adding one.
        assertEquals(new KeyPair("ann", MarkerModel.Type.HERO), hero.getTag());
        assertSame(hero, fragment.addOrUpdateMarker(marker("ann", MarkerModel.Type.HERO, 48.86, 2.35)));
        assertEquals(1, map.markers.size());
        assertEquals(new LatLng(48.86, 2.35), hero.getPosition());

        fragment.addRoutePolyline(Arrays.asList(new LatLng(48.85, 2.35), new LatLng(48.9, 2.4)), true);
        assertEquals(1, map.polylines.size());
        assertEquals(2, ((List<?>) map.polylines.get(0).get("Points")).size());
        // The route keeps both points and is drawn in the route colour.
        assertEquals(ContextCompat.getColor(fragment.getContext(), R.color.route), map.polylines.get(0).get("Color"));
        // A cleared route is drawn again by the next list.
        fragment.addRoutePolyline(null, true);
        fragment.addRoutePolyline(Arrays.asList(new LatLng(48.85, 2.35), new LatLng(48.9, 2.4)), true);
        assertEquals(2, map.polylines.size());
        // The second recorded polyline is a new one and is not marked removed.
        assertNull(map.polylines.get(1).get("Removed"));

        fragment.addCustomMarker(marker("office", MarkerModel.Type.CUSTOM, 48.9, 2.4));
        fragment.bindMapBound();
        // With the hero at (48.86, 2.35) and the custom marker at (48.9, 2.4), the camera fits
        // both with a bounds update.
        assertEquals("newLatLngBounds", map.lastCameraUpdate());

        // Clearing keeps only the custom markers.
        fragment.clearView();
        assertTrue(map.calls.contains("clear"));
        // The renderer records a third marker after the clear: the custom marker added again at
        // its position. The hero's key is gone from the map model.
        assertEquals(3, map.markers.size());
        assertEquals(new LatLng(48.9, 2.4), map.markers.get(2).get("Position"));
        assertNull(fragment.mHTMapModel.getMarker(new KeyPair("ann", MarkerModel.Type.HERO)));
    }

    @Test
    public void boundsTooSmallKeepTheZoomAtSixteenOrCloser() {
        MapScreen screen = new MapScreen();
        DraneTecMapFragment fragment = screen.fragment;
        // With nothing to fit the camera stays, and later bounds are not held back.
        fragment.bindMapBound();
        // About 110 m apart: too small to fit.
        fragment.addOrUpdateMarker(marker("a", MarkerModel.Type.HERO, 48.85, 2.35));
        fragment.addOrUpdateMarker(marker("b", MarkerModel.Type.EXPECTED, 48.851, 2.35));
        fragment.bindMapBound();
        Object[] update = screen.renderer.cameraUpdates.get(screen.renderer.cameraUpdates.size() - 1);
        assertEquals("newLatLngZoom", update[0]);
        // update[0] names the camera call and update[2] holds the zoom, 16 for points this close.
        assertEquals(16f, (Float) update[2], 0);

        // A further bound waits for the camera to settle; then far points are fitted.
        fragment.addOrUpdateMarker(marker("b", MarkerModel.Type.EXPECTED, 48.95, 2.45));
        int updates = screen.renderer.cameraUpdates.size();
        fragment.bindMapBound();
        // The unchanged count shows that this bound was held back.
        assertEquals(updates, screen.renderer.cameraUpdates.size());
        fragment.onCameraIdle();
        fragment.bindMapBound();
        // After the camera settles, b, now about 0.1° away in each axis, is far enough to fit with
        // a bounds update.
        assertEquals("newLatLngBounds", screen.renderer.lastCameraUpdate());
    }

    @Test
    public void pulseRadiusFollowsTheZoomRoundedToHalfLevels() {
        MapScreen screen = new MapScreen();
        DraneTecMapFragment fragment = screen.fragment;
        // An animated marker adds one ground overlay for its pulse.
        fragment.addOrUpdateMarker(marker("ann", MarkerModel.Type.HERO, 48.85, 2.35).setAnimate(true));
        HTMarker hero = fragment.mHTMapModel.getHTMarker(new KeyPair("ann", MarkerModel.Type.HERO));
        assertEquals(1, screen.renderer.overlays.size());

        float[] zooms = {16.1f, 15.3f, 14f};
        // The zoom is rounded to half levels: 16.1 becomes 16 and radius 160, 15.3 becomes 15.5
        // and 240, and 14 gives 640.
        int[] radii = {160, 240, 640};
        for (int i = 0; i < zooms.length; i++) {
            // Replacing the renderer's camera lets onCameraIdle read the new zoom.
            screen.renderer.camera = new com.google.android.gms.maps.model.CameraPosition(new LatLng(48.85, 2.35), zooms[i], 0, 0);
            fragment.onCameraIdle();
            // Jumping the animator to its end makes getAnimatedValue the final radius.
            hero.getValueAnimator().setCurrentFraction(1f);
            assertEquals(radii[i], hero.getValueAnimator().getAnimatedValue());
        }
    }

    /**
     * A bottom view that gives every marker an info window of 200 x 100 px.
     */
    public static class InfoPanel extends OrderTrackingView {
        /**
         * The test measures this view to 200 x 100 px before use.
         */
        View info;

        @Override
        public MarkerModel getInfoWindowModel(KeyPair markerKey) {
            // Returns a HERO_INFO model wrapping the same info view for whatever marker key is
            // asked.
            return new MarkerModel(null, info, null, 0, markerKey.getId(), MarkerModel.Type.HERO_INFO, null);
        }
    }

    @Test
    public void infoWindowAnchorsBesideItsMarker() {
        MapScreen screen = new MapScreen();
        DraneTecMapFragment fragment = screen.fragment;
        InfoPanel panel = new InfoPanel();
        View info = panel.info = new View(fragment.getContext());
        info.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Installing the panel makes the fragment ask it for info-window models.
        fragment.setUseCase(panel);
        idle();
        // The source marker's icon is 24 x 24 px, the margin 8 px: u = 1 + (200 - 16) / 24 * 0.5.
        Marker marker = fragment.addOrUpdateMarker(marker("ann", MarkerModel.Type.HERO, 48.85, 2.35));
        assertSame(info, fragment.getInfoWindow(marker));
        Object[] anchor = (Object[]) screen.renderer.markers.get(0).get("InfoWindowAnchor");
        // u = 1 + 184 / 24 × 0.5 ≈ 4.83 and v = 8 / 24 ≈ 0.33, so the window sits to the right of
        // the icon.
        assertArrayEquals(new Object[]{1 + 184f / 24 * 0.5f, 8f / 24}, anchor);

        // The info window's entry outlives its removed hero marker; the camera still settles.
        fragment.removeMarker(marker("ann", MarkerModel.Type.HERO, 48.85, 2.35));
        fragment.onCameraIdle();
        // The renderer marks the removed hero, its first recorded marker, as removed.
        assertEquals(Boolean.TRUE, screen.renderer.markers.get(0).get("Removed"));
    }
}

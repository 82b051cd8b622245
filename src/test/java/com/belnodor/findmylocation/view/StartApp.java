/*
 * The single start method owns one API server for the whole run and stops it in its finally block.
 * It uses ApiReplacementRule's static helpers to wait on the main looper and act as Play services,
 * but not the rule itself. Screens are reported by show, which walks the window's view tree
 * through printTexts and then renders that same view into a bitmap.
 */
package com.belnodor.findmylocation.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnodor.findmylocation.R;
import com.dranetec.api.DraneTecApiServer;
import com.dranetec.lib.ApiReplacementRule;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.tracking.MapProvider.DraneTecMapFragment;
import com.dranetec.lib.tracking.MapProvider.MapRenderer;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (README), not a test: runs the app as a phone would, Robolectric being the host.
 * It starts the API replacement, launches Main, answers its location request as the user would,
 * does Play services' part (an activity and fixes) and the Maps renderer's (a map for the map
 * fragment), and prints what the screen shows; then opens About from the menu and does the same
 * a second later, once its ads are set up. Screenshots go to target/main.png and target/about.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // With no @Rule here, the server is started directly at the SDK's configured base URL; the
        // finally block below stops it even when a step throws.
        DraneTecApiServer server = DraneTecApiServer.start(BuildConfig.CORE_API_BASE_URL_V1);
        System.out.println("API replacement at " + server.getBaseUrl());
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            // The permission request appears only after the main looper has run, so the loop idles
            // it until the shadow activity records one.
            ApiReplacementRule.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
            System.out.println("Main asks for " + String.join(", ", shadowOf(main).getLastRequestedPermission().requestedPermissions));

            ApiReplacementRule.allowLocation();
            main.onRequestPermissionsResult(DraneTec.REQUEST_CODE_LOCATION_PERMISSION,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
            System.out.println("User " + DraneTec.getUserId() + ", tracking: " + DraneTec.isTracking());

            ApiReplacementRule.deliverTransition(DetectedActivity.WALKING);
            // now is read once so the fixes are spaced exactly one second apart: i = 0, 1, 2 gives
            // latitudes 52.5200, 52.5210 and 52.5220 at now, now + 1000 and now + 2000.
            long now = System.currentTimeMillis();
            // fix ends up holding the last delivered fix (52.5220), which becomes the GPS
            // provider's last known location below.
            Location fix = null;
            for (int i = 0; i < 3; i++) {
                fix = ApiReplacementRule.deliverLocation(52.5200 + i * 0.001, 13.4050, now + i * 1000);
            }
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            // The loop above only hands fixes to the location service, so this waits until all
            // three have reached the server under the user's id.
            ApiReplacementRule.waitFor(() -> server.getLocations(DraneTec.getUserId()).size() == 3);

            DraneTecMapFragment map = (DraneTecMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            MapRenderer renderer = new MapRenderer();
            map.onMapReady(renderer.map);
            // Both lists must be non-empty before get(0) below reads them.
            ApiReplacementRule.waitFor(() -> !renderer.markers.isEmpty() && !renderer.polylines.isEmpty());
            System.out.println("Main shows " + map.getUseCaseBottomView().getClass().getSimpleName()
                    + "; the map: the device at " + renderer.markers.get(0).get("Position")
                    + ", the trail " + renderer.polylines.get(0).get("Points"));
            show(main, "target/main.png");

            shadowOf(main).clickMenuItem(R.id.about);
            // Clicking the menu item only records the intent, so About is built from that intent
            // and set up here.
            About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // Advances the main looper's clock by one second so work About has scheduled runs
            // before the ad is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("About: ad unit " + about.reloadInterstitialAd.getAdUnitId() + ", ad shown: "
                    + about.reloadInterstitialAd.isLoaded());
            show(about, "target/about.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the texts the screen shows, top to bottom, and draws it to a PNG file.
     */
    private static void show(Activity activity, String png) throws IOException {
        // The decor view is the window's root, so the texts and the screenshot cover everything
        // the activity's window shows.
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screenshot: " + png + ")");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with all its children, so hidden subtrees print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; others are trimmed before printing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().trim());
        }
        // Children are visited depth first in child order, so texts print in view tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

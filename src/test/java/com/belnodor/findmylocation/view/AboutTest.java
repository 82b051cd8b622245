/*
 * Runs the About activity under Robolectric and checks what it shows, when it sets up its two
 * interstitial ads and where back leads. Time on the main looper is advanced by hand with idleFor,
 * so the delayed ad setup runs only when the test lets it. The second test removes the active
 * network before launch to show that only the first ad depends on a connection.
 */
package com.belnodor.findmylocation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnodor.findmylocation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private static final String DEFAULT_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Collects the text of direct TextView children only; text nested inside other view groups is
     * not seen.
     */
    private static List<String> texts(ViewGroup page) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) page.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void showsThePageSetsUpAdsAfterASecondAndGoesBackToMain() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        List<String> shown = texts(about.findViewById(R.id.fancyaboutpage));
        // containsAll ignores order and any extra rows; the shown list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("Example Apps", "Share My Location", "Version 1.0",
                "contact@exampleapps.example", "https://exampleapps.example/")));

        // At 900 ms the ad is still null and at 1000 ms it exists, which puts the setup delay
        // above 900 ms and at most one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(about.interstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the ad unit is the app setting's default
        assertEquals(DEFAULT_AD_UNIT, about.interstitialAd.getAdUnitId());
        assertEquals(DEFAULT_AD_UNIT, about.reloadInterstitialAd.getAdUnitId());

        about.onBackPressed();
        // The next started intent shows where back leads.
        assertEquals(Main.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    @Test
    public void withoutAConnectionNoAdIsRequested() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        About about = Robolectric.buildActivity(About.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(about.interstitialAd.getAdUnitId());
        // the second ad is set up whatever the connection
        assertEquals(DEFAULT_AD_UNIT, about.reloadInterstitialAd.getAdUnitId());
    }
}

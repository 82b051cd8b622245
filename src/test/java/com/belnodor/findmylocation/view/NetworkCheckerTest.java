/*
 * Checks that NetworkChecker reports a connection only while the ConnectivityManager has active
 * network info.
 */
package com.belnodor.findmylocation.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {

    @Test
    public void connectedOnlyWithAnActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkChecker checker = new NetworkChecker(context);
        // Robolectric's default ConnectivityManager has an active network, so a fresh checker
        // reports connected.
        assertTrue(checker.isNetworkConnected());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network info on the shadow is enough to make the same checker report
        // disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(checker.isNetworkConnected());
    }
}

/*
 * Reports whether the device has an active network that is both available and connected, using the
 * system ConnectivityManager.
 */
package com.belnodor.findmylocation.view;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker {
    Context context;
    public NetworkChecker(Context context){this.context = context;}
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info means offline, so it is checked first.
        return cm.getActiveNetworkInfo()!= null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }
}

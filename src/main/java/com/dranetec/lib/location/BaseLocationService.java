/*
 * Holds the collaborators that every location source is built with, and declares the three calls
 * each source must implement. Subclasses read the protected fields directly. The constructor only
 * stores its arguments and checks none of them.
 */
package com.dranetec.lib.location;

import android.content.Context;

import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * What a location source holds and must do: start and stop its updates, and stop activity updates.
 */
public abstract class BaseLocationService {
    protected final Context context;
    protected final UserPreferences userPreferences;
    protected final GoogleApiClient mGoogleApiClient;
    /**
     * Where a subclass reports its location fixes.
     */
    protected final LocationUpdateListener locationUpdateListener;
    protected final CollectionControl sdkControls;

    public BaseLocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient,
                               LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.mGoogleApiClient = googleApiClient;
        this.locationUpdateListener = locationUpdateListener;
        this.sdkControls = sdkControls;
    }

    /**
     * Each subclass decides how its updates begin.
     */
    public abstract void startUpdates();

    public abstract void stopUpdates();

    /**
     * Declared apart from stopUpdates, so a source can drop activity updates while its location
     * updates keep running.
     */
    public abstract void removeActivityUpdates();
}

/*
 * Launcher activity that initializes the SDK with the publishable key and gets or creates a user
 * keyed by the device's ANDROID_ID. Once that user exists, it resumes tracking if the location
 * permission is held, or asks for the permission and resumes when it is granted. The map fragment
 * from the layout gets a TrailingPolylineAdapter and use case type 2.
 */
package com.belnodor.findmylocation.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.belnodor.findmylocation.R;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UserParams;
import com.dranetec.lib.tracking.MapProvider.DraneTecMapFragment;

/**
 * Launcher: sets up the SDK and this device's user, tracks once location may be read, and shows
 * the device's location on the map, with the day's trail.
 */
public class Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Runs before getOrCreateUser so the user request below is made after the key is set.
        DraneTec.initialize(getApplicationContext(), getString(R.string.publishable_key));
        // ANDROID_ID stays the same for this device and app across launches, so each launch
        // resolves to the same user.
        UserParams userParams = new UserParams()
                .setUniqueId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        DraneTec.getOrCreateUser(userParams, new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                // The permission check happens only after the user exists. Without the permission,
                // the system dialog is shown and onRequestPermissionsResult resumes tracking
                // instead.
                if (DraneTec.checkLocationPermission(Main.this)) {
                    DraneTec.resumeTracking(null);
                } else {
                    DraneTec.requestPermissions(Main.this);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // A failure is only printed, so tracking is not started on this launch.
                System.out.println("User not ready: " + errorResponse.getErrorMessage());
            }
        });

        // The cast needs the layout's map_fragment to be a DraneTecMapFragment, and setContentView
        // must already have run or the lookup returns null.
        DraneTecMapFragment mapFragment = (DraneTecMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.setMapAdapter(new TrailingPolylineAdapter(this));
        mapFragment.setUseCaseType(2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == DraneTec.REQUEST_CODE_LOCATION_PERMISSION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DraneTec.resumeTracking(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item is left to the superclass.
        if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, About.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows an about screen built with FancyAboutPage and, one second after creation, sets up two
 * interstitial ads that share the ad unit id read from AppPreferences. The first ad is requested
 * only when NetworkChecker reports a connection, and its listener shows it as soon as it has
 * loaded. The second ad is requested at once and requested again each time it closes. The timer
 * started in onCreate is cancelled in onDestroy, and Back opens Main and then finishes this
 * activity.
 */
package com.belnodor.findmylocation.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belnodor.findmylocation.R;
import com.shashank.sony.fancyaboutpagelib.FancyAboutPage;

public class About extends AppCompatActivity {

    InterstitialAd interstitialAd, reloadInterstitialAd;
    AdRequest adRequest;
    AppPreferences adConfig;
    private Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can cancel it before it fires; it runs one 1000 ms interval and
     * then calls onFinish once.
     */
    private CountDownTimer adTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Must be assigned here, before the timer starts, because both ad setups read the ad unit
        // id from it.
        adConfig = new AppPreferences(this);
        FancyAboutPage fancyAboutPage = findViewById(R.id.fancyaboutpage);

        fancyAboutPage.setCover(R.mipmap.belnodor);
        fancyAboutPage.setName("Example Apps");
        fancyAboutPage.setDescription("The World's Best Android Developer | Android App, Game, Web and Software Developer.");
        fancyAboutPage.setAppIcon(R.mipmap.ic_launcher_foreground);
        fancyAboutPage.setAppName("Share My Location");
        fancyAboutPage.setVersionNameAsAppSubTitle("1.0");
        fancyAboutPage.setAppDescription("Share My Location share your current location to your friends and family member and help them to track your location\n\n");
        fancyAboutPage.addEmailLink("contact@exampleapps.example");
        fancyAboutPage.addWebLink("https://exampleapps.example/");

        // Set up the ads after a one-second delay
        adTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Both ads are set up on the main thread once the delay ends; onTick has nothing
                // to do, since the interval equals the whole duration.
                setUpAds();
                setUpReloadAd();
            }
        }.start();
    }

    public void setUpAds() {

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        interstitialAd = new InterstitialAd(getApplicationContext());

        // Without a connection no unit id or request is set, so this ad is never loaded or shown.
        if (networkChecker.isNetworkConnected()) {
            interstitialAd.setAdUnitId(adConfig.getAdMob());
            System.out.println("Admob getting " + adConfig.getAdMob());
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            showAdWhenLoaded();
        }
    }


    private void showAdWhenLoaded() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Checks that the ad is still loaded before showing it.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving within the first second sets up no ads for a screen that is gone.
        adTimer.cancel();
        super.onDestroy();
    }

    private void setUpReloadAd() {
        // Built with the activity context, unlike the first ad, which uses the application
        // context.
        reloadInterstitialAd = new InterstitialAd(About.this);
        reloadInterstitialAd.setAdUnitId(adConfig.getAdMob());
        loadReloadAd();
        reloadInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting a new ad on close keeps one ready after each display.
                loadReloadAd();
            }
        });
    }

    private void loadReloadAd() {
        // Each load builds a fresh request, which replaces the shared adRequest field.
        adRequest = new AdRequest.Builder().build();
        reloadInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Main is started as a new activity instead of relying on the back stack, and this screen
        // is then finished.
        Intent goMainIntent = new Intent(About.this, Main.class);
        startActivity(goMainIntent);
        finish();
    }
}

/*
 * Reads app settings from a private SharedPreferences file, which the constructor opens once and
 * keeps in prefs; each getter looks up one string key and returns a fixed default when that key
 * has never been written.
 */
package com.belnodor.findmylocation.view;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    SharedPreferences prefs;
    private final String adMobKey = "addmob";
    private final String addBuddiesKey = "addbuddies";
    private final String addBannerKey = "addbanner";
    private final String balanceKey = "balance";
    private final String statementKey = "statement";
    private final String customerKey = "customer";
    private final String valueKey = "value";
    private final String showKey = "show";
    private final String exampleKey = "example";
    private final String showBackAdsKey = "showbackads";
    private final String downloadKey = "download";
    private final String uploadKey = "upload";
    private final String pingKey = "ping";
    private final String dateKey = "date";

    private final String preferencesName = "BankBalance";

    public AppPreferences(Context context) {
        // Android returns the same SharedPreferences instance for a given name within a process,
        // so every AppPreferences object reads the same store.
        prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public String getAdMob() { return prefs.getString(adMobKey,"ca-app-pub-0000000000000000/0000000000"); }
    public String getAddBanner() { return prefs.getString(addBannerKey,"ca-app-pub-0000000000000000/1111111111"); }
    public String getShowBackAds() {return prefs.getString(showBackAdsKey, ""); }
    /**
     * These getters fall back to the string "0" rather than a number, so a missing value still
     * parses as zero.
     */
    public String getDownload(){return  prefs.getString(downloadKey, "0");}
    public String getUpload() {return  prefs.getString(uploadKey,"0"); }
    public String getPing() {return prefs.getString(pingKey,"0");}
    public String getDate() {return prefs.getString(dateKey,"0");}


}

package com.dranetec.lib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dranetec.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "0.7.21";
  public static final long POLL_TIMER_DURATION = 5000L;
  public static final String SDK_VERSION_NAME = "SDK/0.7.21";
  // Settings: the system properties dranetec.api.v1 and dranetec.api.v2 point the SDK at another API
  public static final String CORE_API_BASE_URL_V1 = System.getProperty("dranetec.api.v1", "https://api.dranetec.com/api/v1/");
  public static final String CORE_API_BASE_URL_V2 = System.getProperty("dranetec.api.v2", "https://api.dranetec.com/api/v2/");
  public static final String MQTT_BASE_TOPIC = "";
}

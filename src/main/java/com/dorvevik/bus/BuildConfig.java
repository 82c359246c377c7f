package com.dorvevik.bus;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final String APPLICATION_ID = "com.dorvevik.bus";
  public static final String DEFAULT_ORG_SLUG = "bucaratransit";
  public static final String BASE_URL_ANDROID = "https://transit-api.example/api/v1";
  public static final String BASE_URL_IOS = "https://transit-api.example/api/v1";
  /**
   * Web Client ID (OAuth 2.0) para Google Sign-In.
   */
  public static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1.0";
}

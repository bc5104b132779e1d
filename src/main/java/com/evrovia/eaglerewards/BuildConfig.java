package com.evrovia.eaglerewards;

/** What the Android build would generate; this build is not a release. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.evrovia.eaglerewards";
  public static final String BUILD_TYPE = "debug";
}

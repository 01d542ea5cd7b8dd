package com.obnorel.player;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnorel.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VIDEODEFENCEV2";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.6";
}

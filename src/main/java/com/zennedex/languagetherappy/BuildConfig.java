package com.zennedex.languagetherappy;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennedex.languagetherapy.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "languageLite";
  public static final int VERSION_CODE = 217;
  public static final String VERSION_NAME = "4.0.217";
  // Fields from the variant
  public static final Boolean logEnabled = false;
}

package com.garnevik.musicplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garnevik.brainwave.entrainment.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "relaxMefree";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "1.5.9";
}

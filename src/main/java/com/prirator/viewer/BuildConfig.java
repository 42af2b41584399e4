package com.prirator.viewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zhongyunaoge.viewer";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String FLAVOR = "Aoge";
  public static final int VERSION_CODE = 1000000;
  public static final String VERSION_NAME = "1.0.0";
}

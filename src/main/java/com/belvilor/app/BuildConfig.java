package com.belvilor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvilor.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.3.2";
  public static final int VERSION_CODE = 77;
}

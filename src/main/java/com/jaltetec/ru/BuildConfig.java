package com.jaltetec.ru;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltetec.ru";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 50318315;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.jaltetec.ru";
}

package com.brimenia.setregistry;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brimenia.setregistry";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "psa";
  public static final int VERSION_CODE = 193;
  public static final String VERSION_NAME = "3.8.10";
  public static final boolean PCGS_APP = false;
  public static final boolean AMAZON_APP = false;
}

package com.valdetra.hunanmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valdetra.hunanmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hunanmobile";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.0.5";
}

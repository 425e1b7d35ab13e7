package com.obterix.move;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obterix.move";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lx20001";
  public static final int VERSION_CODE = 1200;
  public static final String VERSION_NAME = "1.20";
}

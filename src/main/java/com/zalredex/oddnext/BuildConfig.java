package com.zalredex.oddnext;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.fisu.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fisuPlayStore";
  public static final int VERSION_CODE = 17100001;
  public static final String VERSION_NAME = "1.0.0";
}

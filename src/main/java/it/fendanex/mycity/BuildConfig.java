package it.fendanex.mycity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "it.fendanex.mysolbiateconcagno";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mysolbiateconcagno";
  public static final int VERSION_CODE = 7530;
  public static final String VERSION_NAME = "7.5.3.0";
}

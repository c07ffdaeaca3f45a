package cn.com.selmelin.android.wskh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.selmelin.android.chwskh";
  public static final String BUILD_TYPE = "chproduct";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20171208;
  public static final String VERSION_NAME = "2.6.0";
}

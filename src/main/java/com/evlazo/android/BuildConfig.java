package com.evlazo.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.boingo.broadband";
  public static final String BUILD_TYPE = "release";
  public static final boolean RELEASE_BUILD = true;
  public static final String FLAVOR = "flavourBoingo";
  public static final int VERSION_CODE = 1290;
  public static final String VERSION_NAME = "3.5.2";
  public static final String GIT_HASH = "ae97b1e422e35163d45462f6e6405c6269483afc";
  public static final String BUILD_TIME = "2017-03-28T08:45Z";
}

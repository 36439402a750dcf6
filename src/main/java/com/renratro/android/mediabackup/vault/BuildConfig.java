package com.renratro.android.mediabackup.vault;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.renratro.android.mediabackup.vault.att";
  public static final int VERSION_CODE = 100130122;
  public static final String VERSION_NAME = "1.13.122";
  public static final String FLAVOR = "att";
  public static final String VARIENT = "Att";
}

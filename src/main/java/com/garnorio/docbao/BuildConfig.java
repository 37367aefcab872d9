package com.garnorio.docbao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnorio.docbao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "garnorio";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "6.49";
}

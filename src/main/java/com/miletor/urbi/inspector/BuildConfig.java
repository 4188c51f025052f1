package com.miletor.urbi.inspector;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.miletor.urbi.inspector.bidrev.prodtest";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "prod_test";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.9.0";
  public static final String api_key = "YOUR_API_KEY";
  public static final String qr_code_key = "YOUR_QR_CODE_KEY";
  public static final String url = "https://testapi.example";
}

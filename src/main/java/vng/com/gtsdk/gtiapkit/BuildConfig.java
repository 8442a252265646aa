package vng.com.gtsdk.gtiapkit;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "vng.com.gtsdk.gtiapkit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtpaymentaidl";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String GET_STATUS = "https://billing.example/fe/api/order/getStatus";
  public static final String GET_WEB_INFO_URL = "https://pay.example/lp/shopfront/getWebInfo";
}

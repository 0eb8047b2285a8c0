package bet.adv.online;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "bet.adv.online";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "20230314.1fffb72";
  public static final String ADV_ABI_NAME = "armeabi-v7a";
  public static final String ADV_APP_NAME = "brand.example";
  public static final String ADV_LOAD_URI = "https://brand.example/";
}

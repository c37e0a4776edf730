package ms.salt.en2ch2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ms.salt.en2ch2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1418;
  public static final String VERSION_NAME = "1.4.18";
}

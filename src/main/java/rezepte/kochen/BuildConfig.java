package rezepte.kochen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hamburger.recipes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hamburger";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final boolean ENABLE_ADS = true;
  public static final boolean ENABLE_IS_PAID_VERSION = false;
  public static final boolean ENABLE_CHANGE_LANG = true;
  public static final boolean ENABLE_BOOKMARKS = true;
  public static final boolean ENABLE_ALL_DIALOGS_AND_LINKS_TO_GPLAY = true;
  public static final boolean ENABLE_CREDITS = true;
  public static final boolean ENABLE_CHANGE_LOG_DIALOG = true;
  public static final boolean ENABLE_SEARCH = false;
}

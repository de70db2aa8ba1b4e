package de.i42.mdm.notfallapp.mdm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.i42.tuev.notfallapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tuevLive";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0-tuev-live";
  public static final String FLAVOR_mode = "live";
  public static final String FLAVOR_brand = "tuev";
}

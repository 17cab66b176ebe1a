package com.melretec.networking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melretec.networking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ofProduction";
  public static final String MAPS_API_KEY = "";
  public static final boolean IS_DVC = false;
  public static final boolean IS_GALROBEX = true;
  public static final boolean IS_PROMOQUI = false;
  public static final boolean IS_STAGING = false;
  public static final boolean IS_TIENDEO = false;
  public static final boolean IS_VOLANTINOFACILE = false;
  public static final String PLACES_API_KEY_DVC = "YOUR_PLACES_API_KEY_DVC";
  public static final String PLACES_API_KEY_OF = "YOUR_PLACES_API_KEY_OF";
  public static final String PLACES_API_KEY_PQ = "YOUR_PLACES_API_KEY_PQ";
  public static final String PLACES_API_KEY_TI = "YOUR_PLACES_API_KEY_TI";
  public static final String PLACES_API_KEY_VF = "YOUR_PLACES_API_KEY_VF";
  public static final String FLAVOR_environment = "production";
  public static final String FLAVOR_marketplace = "of";
}

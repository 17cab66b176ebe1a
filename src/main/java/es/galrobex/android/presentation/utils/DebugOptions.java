/*
 * Reports which API server the debug options select, as a label derived from the debug_options
 * preferences. BasicConfig.getCurrentServer reads the same PREF_API entry and puts its value in
 * place of the country server's host.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class DebugOptions {

    /***********************************************************************************************
     * CONSTANTS OF THE CLASS
     **********************************************************************************************/
    private static final String STAGING = "Staging";
    private static final String DEV = "Dev";
    private static final String CUSTOM = "Custom";
    private static final String PRODUCTION = "Production";
    public final static String PREFERENCES = "debug_options";
    public final static String PREF_API = "api_url";

    /***********************************************************************************************
     * ATTRIBUTES OF THE CLASS
     **********************************************************************************************/
    private static String sApiServer;
    private static AlertDialog sCreate;

    /***********************************************************************************************
     * STATIC METHODS OF THE CLASS
     **********************************************************************************************/
    public static String getApiServer(Context context) {
        // Reset on each call, so a removed entry reports Production rather than the previous
        // label.
        sApiServer = null;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sp.contains(PREF_API)) {
            sApiServer = sp.getString(PREF_API, "-");

            // The checks run in order on case-insensitive substrings. A value containing "staging"
            // gives Staging even if it also contains "dev", and "my-dev-host" gives Dev. Any other
            // value gives Custom, except the exact "-", which is returned unchanged.
            if (sApiServer.toLowerCase().contains(STAGING.toLowerCase())) {
                sApiServer = STAGING;
            } else if (sApiServer.toLowerCase().contains(DEV.toLowerCase())) {
                sApiServer = DEV;
            } else if (!sApiServer.equalsIgnoreCase("-")) {
                sApiServer = CUSTOM;
            }
        }

        // sApiServer is null here only when PREF_API is absent.
        return sApiServer == null ? PRODUCTION : sApiServer;
    }

    public static void showDebugDialog(final Context context) {
    }

}

package de.zenrorix.android.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DebugOptions {

    /** Preferences file and key of an API server chosen for debugging, which takes the country server's place. */
    public final static String PREFERENCES = "debug_options";
    public final static String PREF_API = "api_url";

    private static AlertDialog sCreate;

    /**
     * Has no effect. Calling it with any context, including null, does nothing.
     */
    public static void showDebugDialog(Context c) {
    }

}

package de.zenrorix.android.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DebugOptions {

    /** Preferences file and key of an API server chosen for debugging, which takes the country server's place. */
    public final static String PREFERENCES = "debug_options";
    public final static String PREF_API = "api_url";

    private static AlertDialog sCreate;

    /**
     * An outside host's URL (such as the static map image) under the debug API server, as
     * {@code <api>/_host/<host>/<path>}; unchanged when no API server is chosen.
     */
    public static String redirectHost(Context c, String url) {
        String apiServer = c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PREF_API, null);
        return apiServer == null ? url : url.replaceFirst("^https?://([^/]+)", apiServer + "/_host/$1");
    }

    /**
     * Has no effect. Calling it with any context, including null, does nothing.
     */
    public static void showDebugDialog(Context c) {
    }

}

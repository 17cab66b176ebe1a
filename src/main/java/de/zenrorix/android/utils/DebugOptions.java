package de.zenrorix.android.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DebugOptions {

    private static AlertDialog sCreate;

    /**
     * Has no effect. Calling it with any context, including null, does nothing.
     */
    public static void showDebugDialog(Context c) {
    }

}

/*
 * Keeps the logged-in user's display name, email, photo and RUT in one private SharedPreferences
 * file, behind static helpers that share a single cached preferences instance. Login state is just
 * the presence of the name key, so saveUserData or setUserName logs the user in, and logout clears
 * all four keys.
 */
package es.galrobex.android.data.persistence.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.entities.UserLoginData;

import java.util.ArrayList;

public class UserUtilOld {
    private static final String PREF_NAME = "user_name";
    private static final String PREF_PHOTO = "user_photo";
    private static final String PREF_ID = "id";
    private static final String PREF_RUT = "rut";
    private static final String PREFERENCE_ID = "user_login_pref";


    /**
     * Cached on the first call to getPreferences and reused on every later call, whatever Context
     * is passed then.
     */
    private static SharedPreferences mPreferences;

    private static SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    public static String getRut(Context context) {
        return getPreferences(context).getString(PREF_RUT, "");
    }

    public static String getUserName(Context context) {
        return getPreferences(context).getString(PREF_NAME, "[·_·]");
    }

    public static String getUserPhoto(Context context) {
        return getPreferences(context).getString(PREF_PHOTO, null);
    }

    public static boolean hasUserPhoto(Context context) {
        return getPreferences(context).contains(PREF_PHOTO);
    }

    /**
     * True once any name has been stored, including through setUserName alone.
     */
    public static boolean isLogged(Context context) {
        return getPreferences(context).contains(PREF_NAME);
    }

    public static void logout(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(PREF_NAME);
        editor.remove(PREF_PHOTO);
        editor.remove(PREF_ID);
        editor.remove(PREF_RUT);
        editor.apply();
    }

    public static void saveUserData(Context context, UserLoginData userLoginData) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String firstName = userLoginData.getFirstName();
        // Prefers the first name; a null or empty one falls back to the full name.
        editor.putString(PREF_NAME, firstName == null || firstName.isEmpty() ? userLoginData.getFullName() : firstName);
        editor.putString(PREF_ID, userLoginData.getEmail());
        // Per SharedPreferences, putting a null string removes the key, so for a user without a
        // photo hasUserPhoto returns false.
        editor.putString(PREF_PHOTO, userLoginData.getPhoto());
        editor.apply();
    }

    public static void setRut(Context context, String rut) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PREF_RUT, rut);
        editor.apply();

        ArrayList<String> values = new ArrayList<>();
        values.add(rut);

        // After the write is queued, reports the stored RUT as a single-value list under the
        // rut_stored event in the login group.
        Event.sendInternal(context, "rut_stored", "login", values);
    }

    public static void setUserName(Context context, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PREF_NAME, value);
        editor.apply();
    }


}

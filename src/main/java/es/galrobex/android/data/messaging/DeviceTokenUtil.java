/*
 * Keeps the messaging device token in the private "firebase" SharedPreferences file, together with
 * a notifications-disabled flag. It also holds a static flag that gates remote user updates. The
 * preferences object is cached statically on first access. setDeviceToken writes the token only
 * when notifications are not disabled or the caller forces it, and a write always clears the
 * disabled flag. updateToken sends a UserUpdate through the Retrofit API only after
 * setInitCalled(true); before that it just logs and returns.
 */
package es.galrobex.android.data.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.data.jsonmodel.UserUpdate;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceTokenUtil {

    private static final String PREFERENCE = "firebase";
    private static final String PREF_DEVICE_TOKEN = "device_token";
    /**
     * Cached on first call, so the context passed that first time is the one used to open the
     * file.
     */
    private static SharedPreferences mPreferences;

    private static final String NOTIFICATIONS_DISABLED = "notifications_disabled";

    /**
     * Whether initialization has been signalled through {@link #setInitCalled(boolean)}
     */
    private static boolean sInitCalled = false;

    public static String getDeviceToken(Context context)
    {
        return getPreferences(context).getString(PREF_DEVICE_TOKEN, null);
    }

    private static SharedPreferences getPreferences(Context context)
    {
        if (mPreferences == null)
        {
            mPreferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public static boolean hasDeviceToken(Context context)
    {
        String deviceToken = getDeviceToken(context);
        // Only an absent key, read as null, counts as missing; an empty stored string counts as a
        // token.
        return (deviceToken == null) ? false : true;
    }

    public static boolean hasInitCalled()
    {
        return sInitCalled;
    }

    /**
     * Save a Device Token in {@link SharedPreferences}
     * @param context current application/activity {@link Context}
     * @param deviceToken the Device Token to store
     * @param ignoreDisabledNotifications if give false and notifications are disabled
     *                                    has no effect on current Device Token.
     */
    public static void setDeviceToken(@NonNull Context context, @NonNull String deviceToken, boolean ignoreDisabledNotifications)
    {
        SharedPreferences sharedPreferences = getPreferences(context);

        // Missing key defaults to false, so a fresh install is treated as notifications enabled.
        boolean firebaseDisabled = sharedPreferences.getBoolean(NOTIFICATIONS_DISABLED, false);

        // Example: disabled true and ignore false writes nothing; ignore true saves the token and
        // resets disabled to false, re-enabling notifications.
        if(ignoreDisabledNotifications || (firebaseDisabled == false))
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_DEVICE_TOKEN, deviceToken);
            editor.putBoolean(NOTIFICATIONS_DISABLED, false);
            // apply writes to disk asynchronously but updates the in-memory values at once, so
            // getDeviceToken sees the new token right away.
            editor.apply();
        }
    }

    public static void setInitCalled(boolean initCalled)
    {
        sInitCalled = initCalled;
    }

    /**
     * Updates Device's information in alert
     * @param context Context from current session
     * @param userData UserUpdate instance with values to update
     */
    public static void updateToken(Context context, UserUpdate userData)
    {
        // Skips the network call until setInitCalled(true) has run; the request is dropped, not
        // queued.
        if (DeviceTokenUtil.hasInitCalled())
        {
            String udid = ConfigurationUtil.getUdid(context);

            LogUtil.deviceToken("User update:" + "\n" + udid + "\n" + userData);

            // Asynchronous call. Both callbacks only log, and onResponse also runs for HTTP error
            // statuses, so "User updated" does not prove the server accepted the data.
            ApiClient.getApi()
                    .updateUser(udid, userData)
                    .enqueue(new Callback<Void>()
                    {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response)
                        {
                            LogUtil.deviceToken("User updated");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t)
                        {
                            LogUtil.deviceToken("FAILED call: (User update)");
                        }
                    });
        }
        else
        {
            LogUtil.deviceToken("Avoid updateToken: AlertInit not called yet");
        }
    }
}

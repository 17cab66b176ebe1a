/*
 * Classifies the device's active network and reports whether one is connected, and reads the Wi-Fi
 * MAC address when fine-location permission is granted. A ConnectivityManager is fetched lazily
 * from the first context passed in and cached in a static field, which getConnectionValue and
 * isWifiConnected share. isNetworkConnected looks the service up again on every call.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public abstract class NetworkManager {
    /**
     * Set once by checkConnectivityManager and never reset, so contexts passed in later are not
     * used for the lookup.
     */
    private static ConnectivityManager manager;

    private static void checkConnectivityManager(final Context context) {
        if (manager == null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Wi-Fi maps to "wifi" and mobile maps to "3g". Any other network type maps to "other", and no
     * active network maps to "none".
     */
    public static String getConnectionValue(final Context context) {
        checkConnectivityManager(context);

        String connectionValue;
        NetworkInfo myNetworkInfo = manager.getActiveNetworkInfo();
        if (myNetworkInfo != null) {
            int netType = myNetworkInfo.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_WIFI:
                    connectionValue = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    connectionValue = "3g";
                    break;
                default:
                    connectionValue = "other";
                    break;
            }
        } else {
            connectionValue = "none";

        }
        return connectionValue;
    }

    /**
     * Returns null without touching WifiManager when fine-location permission is missing.
     * Otherwise it asks the application context's WifiManager for the current connection's MAC
     * address.
     */
    public static String getDeviceMacAddress(final Context context) {
        String deviceMacAddress = null;
        boolean fineLocationGranted = PermissionUtil.isFineLocationPermissionGranted(context);
        if (fineLocationGranted) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            deviceMacAddress = wifiManager.getConnectionInfo().getMacAddress();
        }
        return deviceMacAddress;
    }

    /**
     * True only when an active network exists and also reports itself connected.
     */
    public static boolean isNetworkConnected(final Context ctx)
    {
        ConnectivityManager cm =(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return ((cm.getActiveNetworkInfo() != null)
                && cm.getActiveNetworkInfo().isConnected());
    }

    public static boolean isWifiConnected(final Context context) {
        checkConnectivityManager(context);

        NetworkInfo myNetworkInfo = manager.getActiveNetworkInfo();

        // Checks only the type of the active network, not whether it is connected.
        return myNetworkInfo != null && myNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

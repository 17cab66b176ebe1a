/*
 * Runs the first onboarding screen, which shows a parallax backdrop and a start button and then
 * looks up the user's location automatically. A click logs a one-time event, animates the button
 * and asks for fine location. Whatever the answer, the permission result sends the visible Wi-Fi
 * access points to a location API. onLocationFound reverse-geocodes the returned coordinates, and
 * resolveAddress then either geocodes a precise result or opens WelcomeUserLocationActivity with
 * an optional hint. saveLocation stores the chosen city and coordinates and marks the location
 * mode as automatic.
 */
package es.galrobex.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.data.jsonmodel.GoogleApiLocation;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.domain.entities.WifiAccesPoint;
import es.galrobex.android.jsonmodel.RequestLocation;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.views.ParallaxView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.ButtonAnimationListener;
import unnamed.GeocodeTask;
import unnamed.LocationResponseCallback;
import unnamed.LocationResultListener;
import unnamed.PlaceInfo;
import unnamed.ResolvedLocationCallback;
import unnamed.ReverseGeocodeCallback;
import unnamed.ReverseGeocodeTask;

public class WelcomeActivity extends BaseActivity implements LocationResultListener {

    @Bind(R.id.coordinatorLayout)
    View mCoordinatorLayout;
    @Bind(R.id.parallax_view)
    ParallaxView mParallaxView;

    @Bind(R.id.button)
    public View mButton;
    @Bind(R.id.loading)
    public ProgressBar mLoading;

    public static Intent createIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_welcome);
        ButterKnife.bind(this);

        // Phones are locked to portrait, while tablets keep their normal orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final Drawable progressDrawable = mLoading.getIndeterminateDrawable();
        // SRC_ATOP tints the spinner's indeterminate drawable with the action-button colour and
        // keeps its shape.
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.color_action_button), PorterDuff.Mode.SRC_ATOP);

        SharedPreferences prefs = getSharedPreferences("pref_onboarding", MODE_PRIVATE);
        // Only the key's presence is tested, not its stored value, so the presentation event is
        // not sent again while this preference exists.
        boolean startedSended = prefs.contains("enter_event_sended");
        if(!startedSended) {
            Event.sendInternal(this, "tutorial_enter_presentation", "tutorial");
            SharedPreferences.Editor editor = getSharedPreferences("pref_onboarding", MODE_PRIVATE).edit();
            editor.putBoolean("enter_event_sended", true);
            editor.apply();
        }

        // The sensor is set up here so that onResume can start listening to it.
        mParallaxView.initSensor();
    }

    @Override
    protected void onResume() {
        // Parallax listening covers only the visible lifetime: it starts here and stops in
        // onPause.
        mParallaxView.startListening();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mParallaxView.stopListening();
        super.onPause();
    }

    @OnClick(R.id.button)
    public void onButtonClick() {
        SharedPreferences prefs = getSharedPreferences("pref_onboarding", MODE_PRIVATE);
        boolean startedSended = prefs.contains("exit_event_sended");
        if(!startedSended) {
            Event.sendInternal(this, "tutorial_exit_presentation", "tutorial");
            SharedPreferences.Editor editor = getSharedPreferences("pref_onboarding", MODE_PRIVATE).edit();
            editor.putBoolean("exit_event_sended", true);
            editor.apply();
        }

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_alpha);
        anim.setAnimationListener(new ButtonAnimationListener(this));
        mButton.startAnimation(anim);

        // Request code 1 is the value matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case 1:
                // An empty grantResults array counts as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Event.sendInternal(this, "location_permissions_accepted", "tutorial");
                } else {
                    Event.sendInternal(this, "location_permissions_denied", "tutorial");
                }
                break;
        }

        // Resolve the location from the nearby Wi-Fi access points
        LocationResponseCallback callback = new LocationResponseCallback();
        // The request is sent after the switch for any request code and whether or not permission
        // was given. Without permission, getWifiRequest yields an empty access-point list.
        retrofit2.Call<GoogleApiLocation> call = ApiClient.getApi().getLocation(getWifiRequest(getApplicationContext()));
        // The activity is set on the callback before enqueue, so it is in place before any
        // response can arrive.
        callback.activity = this;
        call.enqueue(callback);
    }

    /**
     * Builds the request body from Wi-Fi BSSIDs only when fine location is granted. The connected
     * network's BSSID comes first when it is non-empty, followed by the BSSID of each scan result,
     * so the connected one can appear twice. For example, being connected to A with scan results A
     * and B gives [A, A, B].
     */
    private RequestLocation getWifiRequest(Context context) {
        List<WifiAccesPoint> accessPoints = new ArrayList<>();

        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String macAddr = wifiMgr.getConnectionInfo().getBSSID();

            List<ScanResult> resultList = wifiMgr.getScanResults();
            if(!TextUtils.isEmpty(macAddr)) {
                accessPoints.add(new WifiAccesPoint(macAddr));
            }

            // getScanResults may return null, which leaves the list holding at most the connected
            // BSSID.
            if(resultList != null) {
                for (ScanResult result : resultList) {
                    accessPoints.add(new WifiAccesPoint(result.BSSID));
                }
            }
        }

        return new RequestLocation(accessPoints);
    }

    @Override
    public final void onLocationFound(GoogleApiLocation location) {
        LatLng coords = new LatLng(location.getLocation().getLatitude(), location.getLocation().getLongitude());
        // The accuracy is passed along with the callback into the reverse-geocode step.
        double accuracy = location.getAccuracy();

        ReverseGeocodeCallback callback = new ReverseGeocodeCallback(this, accuracy);
        new ReverseGeocodeTask(coords, callback).execute();
    }

    /**
     * The city name falls back to the R.string.madrid text when the place info or its city is
     * null. The stored mode becomes AUTOLOCATED.
     */
    public static void saveLocation(WelcomeActivity activity, PlaceInfo placeInfo) {
        String cityAsString = activity.getString(R.string.madrid);
        if(placeInfo != null && placeInfo.city != null) {
            cityAsString = placeInfo.city;
        }

        // Save the resolved location
        UserLocationUtil.setUserLocation(activity, new UserLocation(cityAsString, placeInfo.latitude, placeInfo.longitude));
        UserLocationUtil.setMode(activity, UserLocationUtil.Mode.AUTOLOCATED);
    }

    /**
     * Chooses a path by accuracy. Below 2000 the address is geocoded and ResolvedLocationCallback
     * receives the place info. From 2000 up to just under 1000000 the user goes to manual
     * selection with the address as a hint, and anything larger goes there with no hint. For
     * example, 1500 is geocoded, 50000 passes the address and 2000000 passes null.
     */
    public static void resolveAddress(WelcomeActivity activity, PlaceInfo placeInfo, double accuracy) {
        if(accuracy < 2000) {
            String address = placeInfo.address;

            ResolvedLocationCallback callback = new ResolvedLocationCallback(activity, placeInfo);
            GeocodeTask task = new GeocodeTask(activity, address, callback);
            task.execute();
        } else {
            // Not accurate enough
            if(accuracy < 1000000) {
                // Less than 1000km, send a hint to the UI.
                activity.goToUserLocation(placeInfo.address);
            } else {
                // More than 1000km, no hint is sent
                activity.goToUserLocation(null);
            }
        }
    }

    @Override
    public final void onLocationUnavailable() {
        // When no location is available, the manual screen opens without a hint.
        goToUserLocation(null);
    }

    /**
     * The string given here becomes the intent's country code extra, and null leaves the extra
     * out. finish removes this screen from the back stack.
     */
    private void goToUserLocation(String countryCode) {
        startActivity(WelcomeUserLocationActivity.createIntent(this, countryCode));
        finish();
    }

}

/*
 * Ties every start and stop of an activity to analytics sessions, the feedback SDK and the
 * tracker. It installs a process-wide uncaught exception handler once, then builds and connects a
 * GoogleApiClient for location services. When geofencing is enabled in Settings, a shared static
 * GeofenceManager is registered as that client's connection listener. A result for request code 1
 * can queue a survey URL that onResume later shows as a dialog fragment. The rating dialog stores
 * the user's choice in Settings and logs it as an analytics event.
 */
package de.zenrorix.android.behaviour;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import com.apptentive.android.sdk.Apptentive;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.Plus;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.fragment.SurveyFragment;
import de.zenrorix.android.helper.ExceptionHandler;
import de.zenrorix.android.helper.TrackingHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.GeofenceManager;
import de.zenrorix.android.utils.Settings;

import java.util.HashMap;

public class BaseFragmentActivity extends ActionBarActivity {

    public static final String EXTRA_SURVEY_URL = "url";
    public static final int REQUEST_CODE_SHOW_POPUP = 1;

    /**
     * Static, so the handler is created and installed only once per process, whichever subclass
     * instance starts first.
     */
    private static ExceptionHandler mExceptionHandler;

    //we need to setup location services with geofencing here:
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Static, so one manager outlives single activities; each init call either creates it or
     * re-points it at the current activity with updateParent.
     */
    protected static GeofenceManager mGeofenceManager;

    /**
     * Set in onActivityResult and consumed in onResume, which the platform calls after delivering
     * the result.
     */
    private String mSurveyPupupUrl;
    private boolean mShowRatingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SHOW_POPUP) {
            // A result code equal to 1 stores the returned survey URL; any other result for this
            // request clears the rating flag, so no rating dialog follows.
            if (resultCode == REQUEST_CODE_SHOW_POPUP) {
                mSurveyPupupUrl = data.getStringExtra(EXTRA_SURVEY_URL);
            } else {
                mShowRatingDialog = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(this);
        Apptentive.onStart(this);
        
        EasyTracker.getInstance(this).activityStart(this);

        // The handler is installed before the client setup, so failures during that setup already
        // reach it.
        initExceptionHandler();
        // The no-argument variant keeps an existing client and only reconnects it, which matters
        // because onStop disconnects it.
        initGoogleApiClient();
    }

    private void initExceptionHandler() {
        if (mExceptionHandler == null) {
            mExceptionHandler = new ExceptionHandler((MainApplication) MainApplication.getContext());
            Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(this);
        Apptentive.onStop(this);
        EasyTracker.getInstance(this).activityStop(this);

        // The client stays null when Play services were unavailable at start.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mGeofenceManager != null) {
            mGeofenceManager.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The survey URL takes precedence over the rating dialog, so at most one popup shows per
        // resume; each value is cleared so it appears only once.
        if(!TextUtils.isEmpty(mSurveyPupupUrl)){
        	FragmentTransaction ft = getFragmentManager().beginTransaction();
        	SurveyFragment.newInstance(mSurveyPupupUrl).show(ft, "dialog");
        	mSurveyPupupUrl = null;
        } else if(mShowRatingDialog){
        	showRatingDialog();
        	mShowRatingDialog = false;
        }

        AnalyticsManager.onResumeAdeven(this);
        // Paired with resetCampaignTracking in onPause.
        TrackingHelper.recoverCampaignTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.resetCampaignTracking();

        AnalyticsManager.onPauseAdeven();
    }

    /**
     * Unlike the no-argument variant, this always rebuilds the client. It unregisters the geofence
     * listeners from the old client, disconnects it, then builds a new client with the Plus and
     * location APIs and the caller's listeners, so those listeners receive connection events
     * alongside the manager.
     */
    public void initGoogleApiClient(GoogleApiClient.ConnectionCallbacks googlePlusCallback, GoogleApiClient.OnConnectionFailedListener googlePlusFailedListener) {
        if (checkGooglePlayServices()) {
            if (mGoogleApiClient != null) {
                //unregister in case anything was registered to these listeners
                if (mGeofenceManager != null) {
                    mGoogleApiClient.unregisterConnectionCallbacks(mGeofenceManager);
                    mGoogleApiClient.unregisterConnectionFailedListener(mGeofenceManager);
                }

                mGoogleApiClient.disconnect();
            }
            if (isGeofencingActive()) {
                if (mGeofenceManager == null) {
                    mGeofenceManager = new GeofenceManager(this);
                } else {
                    mGeofenceManager.updateParent(this);
                }
            }

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addApi(Plus.API)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(googlePlusCallback)
                    .addOnConnectionFailedListener(googlePlusFailedListener)
                    .useDefaultAccount();
            // The manager is only null when geofencing was never active; once created it is never
            // cleared in this class, so it is still attached after geofencing is turned off.
            if (mGeofenceManager != null) {
                builder.addConnectionCallbacks(mGeofenceManager).addOnConnectionFailedListener(mGeofenceManager);
            }
        	mGoogleApiClient = builder.build();
            // The manager gets the new client reference because the previous client was just
            // replaced.
            if (mGeofenceManager != null) {
                mGeofenceManager.setGoogleApiClient(mGoogleApiClient);
            }


            // A client that is already connected or connecting is not connected a second time.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    protected void initGoogleApiClient() {
        if (checkGooglePlayServices()) {
            // An existing client, for example one built by the listener variant, is reused as is.
            if (mGoogleApiClient == null) {
                if (isGeofencingActive()) {
                    if (mGeofenceManager == null) {
                        mGeofenceManager = new GeofenceManager(this);
                    } else {
                        mGeofenceManager.updateParent(this);
                    }
                }

                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .useDefaultAccount();
                if (mGeofenceManager != null) {
                    builder.addConnectionCallbacks(mGeofenceManager).addOnConnectionFailedListener(mGeofenceManager);
                }
                mGoogleApiClient = builder.build();
                if (mGeofenceManager != null) {
                    mGeofenceManager.setGoogleApiClient(mGoogleApiClient);
                }
            }

            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    private boolean checkGooglePlayServices() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS counts as unavailable, and both init methods then leave
        // the client untouched.
        return result == ConnectionResult.SUCCESS;
    }

    private void showRatingDialog() {
        RatingDialogClickListener listener = new RatingDialogClickListener();
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_rating_title)
                .setMessage(R.string.dialog_rating_message)
                .setPositiveButton(R.string.dialog_rating_yes, listener)
                .setNeutralButton(R.string.dialog_rating_no, listener)
                .setNegativeButton(R.string.dialog_rating_later, listener)
                .create()
                .show();
    }

    private void goToMarket() {
        // Uses this app's own package name, so the store opens on this app's details page.
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        startActivity(goToMarket);
    }

    private boolean isGeofencingActive() {
        return Settings.getInstance(this).isGeofencingActivated(this);
    }

    private class RatingDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            HashMap<String, String> values = new HashMap<String, String>();
            // Yes and No both disable future rating dialogs in Settings; Later, or any other
            // button value, leaves it enabled. Every choice is logged under the key "Value".
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                // rate now
                Settings.getInstance(BaseFragmentActivity.this.getApplicationContext()).disableRatingDialog(BaseFragmentActivity.this.getApplicationContext());
                values.put("Value", "Yes");
                BaseFragmentActivity.this.goToMarket();
            } else if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
                // do not rate
                values.put("Value", "No");
                Settings.getInstance(BaseFragmentActivity.this.getApplicationContext()).disableRatingDialog(BaseFragmentActivity.this.getApplicationContext());
            } else {
                values.put("Value", "Later");
            }
            AnalyticsManager.logEvent("AppRatingPopupSelection",values );
        }
    }
}

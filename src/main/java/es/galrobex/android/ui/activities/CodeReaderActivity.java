/*
 * Scans loyalty-card barcodes with the camera and sends the user to the card edit screen when
 * scanning is skipped or not permitted. onCreate reads the optional "card" and "manual" extras and
 * builds a barcode detector with an autofocus camera source around it. It then hands the surface
 * holder to SurfaceCallback and the detector output to ScanListener, and schedules
 * DelayedBubbleRunnable six seconds later. Those helper classes reach this activity's private
 * state only through the static accessors below. The camera starts only with the camera
 * permission; a request's outcome arrives in onRequestPermissionsResult, and onDestroy releases
 * both camera objects.
 */
package es.galrobex.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.domain.entities.Event;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;

import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.BubbleAnimationListener;
import unnamed.DelayedBubbleRunnable;
import unnamed.ScanListener;
import unnamed.SurfaceCallback;

public class CodeReaderActivity extends BaseActivity {

    @Bind(R.id.corrientes_toolbar) Toolbar mToolbar;
    @Bind(R.id.corrientes_surfaceframelayout) FrameLayout mSurfaceLayout;
    @Bind(R.id.corrientes_camera_view) SurfaceView mCameraView;
    @Bind(R.id.corrientes_scanner_line) View mScannerLine;
    @Bind(R.id.corrientes_bubble) public View mBubbleView;

    private CameraSource cameraSource;
    private LoyaltyCard loyaltyCard;
    /**
     * Defaults to false. onCreate overwrites it from the "manual" extra whenever extras exist, and
     * a missing key also reads as false.
     */
    private boolean manualMode = false;
    private BarcodeDetector cameraConfig;

    // Accessors used by the camera and animation listeners
    public static void startCamera(CodeReaderActivity activity) {
        activity.startCamera();
    }

    public static CameraSource getCameraSource(CodeReaderActivity activity) {
        return activity.cameraSource;
    }

    public static LoyaltyCard getLoyaltyCard(CodeReaderActivity activity) {
        return activity.loyaltyCard;
    }

    public static BarcodeDetector getCameraConfig(CodeReaderActivity activity) {
        return activity.cameraConfig;
    }

    public static boolean isManualMode(CodeReaderActivity activity) {
        return activity.manualMode;
    }

    /**
     * Loads the bubble entrance animation, attaches a BubbleAnimationListener for this activity as
     * its listener, and plays it on mBubbleView.
     */
    public static void showBubble(CodeReaderActivity activity) {
        Animation bubbleAnimation = AnimationUtils.loadAnimation(activity, R.anim.bubble_view_in);
        bubbleAnimation.setAnimationListener(new BubbleAnimationListener(activity));
        activity.mBubbleView.startAnimation(bubbleAnimation);
    }

    /**
     * The card travels under "card", which onCreate reads back. newManualIntent instead sets
     * "manual" to true and carries no card, so loyaltyCard stays null on that path.
     */
    public static Intent newIntent(Context context, LoyaltyCard loyaltyCard) {
        Intent i = new Intent(context, CodeReaderActivity.class);
        i.putExtra("card", loyaltyCard);
        return i;
    }

    public static Intent newManualIntent(Context context) {
        Intent i = new Intent(context, CodeReaderActivity.class);
        i.putExtra("manual", true);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.corrientes_activity_code_reader);

        // Binding must follow setContentView, because the binder looks views up in the inflated
        // layout, and must come before the toolbar calls below.
        ButterKnife.bind(this);

        mToolbar.setNavigationIcon(R.drawable.ic_txt_btn_volver);

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();

        // Extras are null when the activity is started without either factory, leaving loyaltyCard
        // null and manualMode false.
        if (extras != null) {
            if (extras.containsKey("card")) {
                loyaltyCard = (LoyaltyCard) extras.get("card");
            }
            manualMode = extras.getBoolean("manual");
        }

        //*********CAMERA
        cameraConfig = new BarcodeDetector.Builder(this).setBarcodeFormats(0).build();
        // The camera source feeds its frames to cameraConfig, so the detector is built first; its
        // processor is attached afterwards on the same detector.
        cameraSource = new CameraSource.Builder(this, cameraConfig).setAutoFocusEnabled(true).build();

        mCameraView.getHolder().addCallback(new SurfaceCallback(this));

        cameraConfig.setProcessor(new ScanListener(this));

        Animation scanLineAnimation = AnimationUtils.loadAnimation(this, R.anim.corrientes_scanner_line_anim);
        mScannerLine.startAnimation(scanLineAnimation);

        // The Handler uses the current thread's looper, so the runnable runs on the UI thread
        // about 6000 ms after onCreate.
        new Handler().postDelayed(new DelayedBubbleRunnable(this), 6000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera source first, then the detector it feeds.
        cameraSource.release();
        cameraConfig.release();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Starts the preview into the camera surface only when the permission is already granted.
     * Otherwise it asks for the permission with request code 19986, which
     * onRequestPermissionsResult matches. An IOException from start is only printed.
     */
    private void startCamera() {

        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(mCameraView.getHolder());
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        19986);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 19986: {
                // An empty result array, such as from a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                    Event.sendFirebase(this, "camera_permissions_accepted");
                } else {
                    Event.sendFirebase(this, "camera_permissions_denied");
                    // On denial the user goes to the edit screen with whatever card was passed in,
                    // possibly null, and this screen closes.
                    startActivity(LoyaltyCardEditActivity.createIntentWithCard(this, loyaltyCard));
                    finish();
                }
            }
        }
    }

    @OnClick(R.id.corrientes_btn_manual)
    public void onManualButtonClick() {
        // Reaches the same destination as a denied permission but logs a manual-creation event
        // instead.
        Event.sendFirebase(this, "card_create_manual");
        startActivity(LoyaltyCardEditActivity.createIntentWithCard(this, loyaltyCard));
        finish();
    }
}

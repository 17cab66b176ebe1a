/*
 * Scans a barcode with the camera and uses it either to complete a loyalty card or to return the
 * code to the caller. onCreate binds views, reads the extras, and builds a barcode detector that
 * feeds a CameraSource. Only once the preview surface exists is camera permission requested, and a
 * grant starts the camera on that surface. The first frame with any barcode ends the screen: with
 * a card it fills in code and format, saves the card, logs an event and opens the detail screen;
 * in manual mode it returns the raw code and format as a result. Denied permission or the manual
 * button opens the edit screen instead.
 */
package es.galrobex.android.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.navigation.Navigator;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.BarcodeUtil;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.GalrobexPermissionsListener;
import es.galrobex.android.presentation.utils.PermissionUtil;
import es.galrobex.android.presentation.utils.PermissionsName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CodeReaderActivity extends BaseActivity {

    private static final String TAG = "CodeReaderActivity";
    /**
     * Extra key for a LoyaltyCard passed in by buildIntent(Context, LoyaltyCard); when present, a
     * scan fills in and saves that card.
     */
    public static final String EXTRA_CARD = "card";

    /**
     * Extra key for the manual flag; it is read with getBoolean, so it defaults to false when
     * absent.
     */
    private static final String EXTRA_MANUAL = "manual";
    /**
     * Delay in milliseconds (6000 ms = 6 s after onCreate) before startDetectionTimer animates the
     * hint bubble in.
     */
    private static final int BUBBLE_TIME = 6000;

    private static final int CAMERA_REQUEST_CODE = 19986;

    @BindView(R.id.toolbar) public Toolbar mToolbar;
    @BindView(R.id.surface_layout) public FrameLayout mSurfaceLayout;
    @BindView(R.id.camera_view) public SurfaceView mCameraView;
    @BindView(R.id.scanner_line) public View mScannerLine;
    @BindView(R.id.bubble_view) public View mBubbleView;

    /**
     * Card to complete from the scan; it stays null when the intent had no EXTRA_CARD, and then a
     * detection saves nothing. It is also passed, possibly null, to the edit screen.
     */
    private LoyaltyCard mLoyaltyCard;
    private BarcodeDetector mBarcodeDetector;
    private CameraSource mCameraSource;
    private boolean mIsManualCreation = false;

    /**
     * Assigned in initPermissionListener, which onCreate runs before initCameraView, so it is set
     * by the time surfaceCreated calls checkCamera.
     */
    private GalrobexPermissionsListener galrobexPermissionsListener;

    private void animateScannerLine() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scanner_line);
        mScannerLine.startAnimation(animation);
    }

    /**
     * Logs the denial, then replaces this screen with the card edit screen so the card can be
     * entered without scanning.
     */
    private void cameraPermissionDenied(){
        Event.sendFirebase(this, "camera_permissions_denied");
        Navigator.openLoyaltyCardEditScreen(this, mLoyaltyCard);
        finish();
    }

    private void cameraPermissionGranted(){
        startCamera();
        Event.sendFirebase(this, "camera_permissions_accepted");

    }

    /**
     * The outcome arrives through galrobexPermissionsListener, which maps it to
     * cameraPermissionGranted or cameraPermissionDenied.
     */
    private void checkCamera(){
        PermissionUtil.requestCameraPermission(this,galrobexPermissionsListener);
    }

    private void initCameraView() {
        mCameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Permission is requested only once the surface exists, because startCamera hands
                // this surface's holder to the CameraSource.
                checkCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Intentionally left blank
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview but keeps the camera source; it is released only in onDestroy,
                // so a recreated surface can start it again.
                mCameraSource.stop();
            }
        });
    }

    private void initCodeDetections() {
        mBarcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Intentionally left blank
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> detectedItems = detections.getDetectedItems();
                // Empty frames are ignored. Only the item at index 0 is used, even when several
                // barcodes are found in the same frame.
                if (detectedItems.size() != 0) {
                    if (mLoyaltyCard != null) {
                        mLoyaltyCard.setCodeFormat(BarcodeUtil.getBarcodeFormat(detectedItems.valueAt(0).format));
                        mLoyaltyCard.setCode(detectedItems.valueAt(0).rawValue);

                        // The id returned by saveLoyaltyCard is set on the card below, before the
                        // card is passed to the detail screen.
                        LoyaltyCardProvider loyaltyCardProvider = new LoyaltyCardProvider(getApplicationContext());
                        long id = loyaltyCardProvider.saveLoyaltyCard(getApplicationContext(), mLoyaltyCard);

                        // Event extras are positional: device MAC address first, then retailer id,
                        // then card name.
                        ArrayList<String> extras = new ArrayList<>();
                        extras.add(ConfigurationUtil.getMacAddress(getApplicationContext()));//UserInfo
                        extras.add(mLoyaltyCard.getRetailerId());
                        extras.add(mLoyaltyCard.getName());
                        Event.sendInternal(getApplicationContext(),"card_created",
                                "loyalty_cards",extras);


                        mLoyaltyCard.setId(id);
                        Navigator.openLoyaltyCardDetailScreen(CodeReaderActivity.this, mLoyaltyCard,
                                getResources().getString(R.string.card_saved));
                    }
                    // Released after the first hit; onDestroy calls release on the detector again.
                    mBarcodeDetector.release();

                    // The caller gets the raw value under "code" and the integer format under
                    // "code_format", with result code 93. Each buildIntent overload sets only one
                    // of the card and manual extras.
                    if (mIsManualCreation) {
                        Intent intent = new Intent();
                        intent.putExtra("code", detectedItems.valueAt(0).rawValue);
                        intent.putExtra("code_format", detectedItems.valueAt(0).format);
                        setResult(93, intent);
                    }

                    finish();
                }
            }
        });
    }

    private void initDetectors() {
        // The detector is built first because the CameraSource builder takes it as the consumer of
        // its frames.
        mBarcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(0).build();

        mCameraSource = new CameraSource.Builder(this, mBarcodeDetector)
                .setAutoFocusEnabled(true)
                .build();
    }


    private void initPermissionListener() {
        // someGranted counts as a grant, like allGranted; error counts as a denial, like
        // allDenied. The static notify helpers just forward to the instance methods.
        this.galrobexPermissionsListener = new GalrobexPermissionsListener() {
            @Override
            public void allDenied() {
                notifyCameraPermissionDenied(CodeReaderActivity.this);
            }

            @Override
            public void someGranted(@NotNull List<? extends PermissionsName> list) {
                notifyCameraPermissionGranted(CodeReaderActivity.this);
            }

            @Override
            public void allGranted() {
                notifyCameraPermissionGranted(CodeReaderActivity.this);
            }

            @Override
            public void error() {
                notifyCameraPermissionDenied(CodeReaderActivity.this);
            }
        };
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * With no extras at all, the card stays null and manual mode stays false.
     */
    private void manageExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_CARD)) {
                mLoyaltyCard = (LoyaltyCard) extras.get(EXTRA_CARD);
            }
            mIsManualCreation = extras.getBoolean(EXTRA_MANUAL);
        }
    }


    /**
     * Logs a "card_suggest" custom event with the card's retailer id, but only when a card was
     * passed in. Back navigation then proceeds normally.
     */
    private void onBack() {
        if (mLoyaltyCard != null) {
            AppboyProperties properties = new AppboyProperties();
            properties.addProperty("retailer_id", mLoyaltyCard.getRetailerId());
            Appboy.getInstance(this).logCustomEvent("card_suggest", properties);
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }


    @SuppressLint("MissingPermission")
    private void startCamera() {
        // Any exception from start is only logged, leaving the screen open without a preview.
        try {
            mCameraSource.start(mCameraView.getHolder());
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The bubble's visibility is set only in onAnimationEnd, so it stays visible once the entrance
     * animation finishes.
     */
    private void showBubble() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bubble_view_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBubbleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mBubbleView.startAnimation(animation);
    }

    private void startDetectionTimer() {
        // Created on the thread running onCreate, so showBubble runs on that thread's looper,
        // BUBBLE_TIME ms later.
        Handler handler = new Handler();
        handler.postDelayed(this::showBubble, BUBBLE_TIME);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codereader);
        ButterKnife.bind(this);
        // Order matters: the listener must exist before the surface callback can reach
        // checkCamera, and initDetectors must run before initCameraView and initCodeDetections,
        // which use mCameraSource and mBarcodeDetector.
        initPermissionListener();
        initToolbar();
        manageExtras();
        initDetectors();
        initCameraView();
        initCodeDetections();
        animateScannerLine();
        startDetectionTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the camera source and the detector; the detector may already have been released
        // after a scan.
        mCameraSource.release();
        mBarcodeDetector.release();
    }

    @OnClick(R.id.button_manual)
    public void onManualButtonClick() {
        Event.sendFirebase(this, "card_create_manual");
        Navigator.openLoyaltyCardEditScreen(this, mLoyaltyCard);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Intent for manual mode; it carries no card, so a scan returns the code as a result instead
     * of saving it.
     */
    public static Intent buildIntent(Context context, boolean isManualCreation) {
        Intent intent = new Intent(context, CodeReaderActivity.class);
        intent.putExtra(EXTRA_MANUAL, isManualCreation);
        return intent;
    }

    /**
     * Intent for completing an existing card; manual mode stays false because EXTRA_MANUAL is
     * absent.
     */
    public static Intent buildIntent(Context context, LoyaltyCard loyaltyCard) {
        Intent intent = new Intent(context, CodeReaderActivity.class);
        intent.putExtra(EXTRA_CARD, loyaltyCard);
        return intent;
    }

    private static void notifyCameraPermissionDenied(final CodeReaderActivity codeReaderActivity) {
        codeReaderActivity.cameraPermissionDenied();
    }

    private static void notifyCameraPermissionGranted(final CodeReaderActivity codeReaderActivity) {
        codeReaderActivity.cameraPermissionGranted();
    }

}

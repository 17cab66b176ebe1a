/*
 * Shows a prompt configured entirely by intent extras and returns the user's choice to the caller
 * through setResult. onCreate and onNewIntent both copy the extras into fields and then populate
 * the views, and onResume posts a background fill once the root layout has been measured. The
 * positive button either finishes at once with an optional single key/value extra, or first
 * requests permissions and finishes from onRequestPermissionsResult. The negative button and back
 * both end with RESULT_CANCELED, while the never button ends with RESULT_NEVER.
 */
package it.jalvatia.android.ui.mainscreen.featurediscovery

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import es.galrobex.android.R
import it.jalvatia.android.databinding.ActivityFeatureDiscoveryBinding
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView
import java.io.Serializable

/**
 * This activity is displayed on top of the current activity. It's used to ask feature permissions
 * to the user or to show some information that can be useful for the user about a
 * particular feature.
 *
 * It displays an artwork, a text description of the feature that it wants to present, and
 * a positive, a negative and a never button.
 */
class FeatureDiscoveryActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate; the lazy view fields below read it on first access, so none of them
     * may be touched before onCreate runs.
     */
    private lateinit var binding: ActivityFeatureDiscoveryBinding

    /**
     * Back uses the same cancel result and fade-out as the negative button.
     */
    override fun onBackPressed() {
        finishWithResult(Activity.RESULT_CANCELED, null)
    }

    /* FeatureDiscovery UI elements */
    private val rootLayout: View by lazy { binding.featureDiscoveryContainer }
    private val artworkImage: ImageView by lazy { binding.featureDiscoveryContent.featureDiscoveryArtwork }
    private val messageText: DCSpannableTextView by lazy { binding.featureDiscoveryContent.featureDiscoveryMessage }
    private val buttonsLayout: LinearLayout by lazy { binding.featureDiscoveryContent.featureDiscoveryButtons }
    private val negativeButton: Button by lazy { binding.featureDiscoveryContent.featureDiscoveryNegative }
    private val spacer: View by lazy { binding.featureDiscoveryContent.featureDiscoverySpacer }
    private val positiveButton: Button by lazy { binding.featureDiscoveryContent.featureDiscoveryPositive }
    private val neverButton: Button by lazy { binding.featureDiscoveryContent.featureDiscoveryNever }

    /* Intent input fields */
    private var artworkRes = 0
    /**
     * A value of 0 means unset, and in resolveMessage it takes precedence over messageString.
     */
    private var messageRes = 0
    private var messageString: String? = null
    private var negativeRes = 0
    private var positiveRes = 0
    /**
     * Null or empty means the positive button finishes directly without a permission request.
     */
    private var permissions: Array<String>? = arrayOf()
    /**
     * When true, the positive flow returns RESULT_OK even if some permissions were denied.
     */
    private var permissionsOptional = false

    /* Positive button result */
    private var resultKey: String? = null
    /**
     * Returned under resultKey only when a key was supplied.
     */
    private var resultValue: Serializable? = null

    /* Padding in the activity window */
    private var padding: Rect? = null

    /**
     * Dispatches by view id; populateViews registers this listener on all three buttons.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.feature_discovery_positive -> {
                val requested = permissions
                // With permissions pending, the activity stays open until
                // onRequestPermissionsResult.
                if (requested != null && requested.isNotEmpty()) {
                    // Ask for permissions first
                    ActivityCompat.requestPermissions(this, requested, FEATURE_DISCOVERY_PERMISSIONS_REQUEST_CODE)
                } else {
                    // Otherwise end here
                    finishWithResult(Activity.RESULT_OK, buildResultIntent())
                }
            }
            R.id.feature_discovery_negative -> {
                finishWithResult(Activity.RESULT_CANCELED, null)
            }
            R.id.feature_discovery_never -> {
                finishWithResult(RESULT_NEVER, null)
            }
            else -> {
            }
        }
    }

    /**
     * setResult must come before finish so the caller receives it, and overridePendingTransition
     * after finish replaces the exit animation with a fade-out.
     */
    private fun finishWithResult(result: Int, data: Intent?) {
        setResult(result, data)
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    /**
     * Without a result key this returns null, so the caller gets RESULT_OK with no data; a null
     * resultValue is still stored under the key.
     */
    private fun buildResultIntent(): Intent? {
        resultKey?.let {
            val intent = Intent()
            intent.putExtra(it, resultValue)
            return intent
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, 0)
        binding = ActivityFeatureDiscoveryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent?.let {
            // Load data from extras
            readIntentExtras(it)
            // Set the values to the UI elements
            populateViews()
        } ?: run {
            // Finish if there is no intent
            finish()
        }
    }

    /**
     * Reuses the running instance and re-reads every extra, overwriting the previous configuration
     * before the views are refreshed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readIntentExtras(intent)
        populateViews()
    }

    /**
     * Missing int extras default to 0, meaning no resource, and missing strings or arrays become
     * null.
     */
    private fun readIntentExtras(intent: Intent) {
        artworkRes = intent.getIntExtra(EXTRA_ARTWORK_RES, 0)
        messageRes = intent.getIntExtra(EXTRA_MESSAGE_RES, 0)
        messageString = intent.getStringExtra(EXTRA_MESSAGE_STRING)
        negativeRes = intent.getIntExtra(EXTRA_NEGATIVE_RES, 0)
        positiveRes = intent.getIntExtra(EXTRA_POSITIVE_RES, 0)
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        permissionsOptional = intent.getBooleanExtra(EXTRA_PERMISSIONS_OPTIONAL, false)
        resultKey = intent.getStringExtra(EXTRA_RESULT_KEY)
        @Suppress("DEPRECATION")
        resultValue = intent.getSerializableExtra(EXTRA_RESULT_VALUE)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the background is rebuilt each time the activity returns to the
        // foreground.
        scheduleBackgroundSnapshot()
    }

    private fun scheduleBackgroundSnapshot() {
        // Posting defers the work until after layout, so width and height are measured; a zero
        // dimension skips the fill.
        rootLayout.post {
            // Get root layout position in window
            val location = IntArray(2)
            rootLayout.getLocationInWindow(location)
            // Get dimensions
            val width = rootLayout.width
            val height = rootLayout.height
            if (width == 0 || height == 0) return@post
            // Fill the background with a translucent dark color
            val background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(background)
            canvas.drawColor(resources.getColor(R.color.neutral_dark_t1_a80))
            rootLayout.background = BitmapDrawable(resources, background)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored.
        if (requestCode == FEATURE_DISCOVERY_PERMISSIONS_REQUEST_CODE) {
            val result = Intent()
            var allOk = true
            // Each permission name maps to its grant code, and allOk is an AND over all codes, so
            // codes GRANTED and DENIED give false.
            grantResults.forEachIndexed { index, item ->
                result.putExtra(permissions[index], item)
                allOk = allOk and (item == PackageManager.PERMISSION_GRANTED)
            }
            // When permissions are required and any is denied, no result is set and the activity
            // stays open, so the user can retry or dismiss.
            if (permissionsOptional || allOk) {
                finishWithResult(Activity.RESULT_OK, result)
            }
        }
    }

    private fun populateViews() {
        padding?.let {
            rootLayout.setPadding(
                it.left,
                it.top,
                it.right,
                it.bottom,
            )
        }
        artworkImage.setImageResource(artworkRes)
        messageText.setSpannableText(resolveMessage())
        // positiveRes has no fallback and is passed straight to setText as a string resource.
        positiveButton.setText(positiveRes)

        // The negative button and spacer are shown only for a non-zero negativeRes, and weightSum
        // 2 shares the row between the two buttons.
        negativeRes.takeIf { it != 0 }?.let {
            negativeButton.setText(it)
            negativeButton.visibility = View.VISIBLE
            spacer.visibility = View.VISIBLE
            buttonsLayout.weightSum = 2f
        }

        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)
        neverButton.setOnClickListener(this)
    }

    /**
     * The string resource wins over the plain string; with neither present this throws during
     * onCreate or onNewIntent.
     */
    private fun resolveMessage(): String {
        return if (messageRes != 0) resources.getString(messageRes)
        else messageString ?: throw IllegalStateException("A message must be provide")
    }

    companion object {

        /**
         * Matched in onRequestPermissionsResult to recognise this activity's own request.
         */
        const val FEATURE_DISCOVERY_PERMISSIONS_REQUEST_CODE = 111

        /**
         * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a never
         * choice apart.
         */
        const val RESULT_NEVER = 2

        /**
         * The class's canonical name prefixes every extra key, keeping the keys distinct from
         * other extras in the same intent.
         */
        private val EXTRA_PREFIX = FeatureDiscoveryActivity::class.java.canonicalName

        /**
         * Extras used to configure the Activity
         */
        @JvmField
        val EXTRA_SOURCE = EXTRA_PREFIX + ".source"
        @JvmField
        val EXTRA_ARTWORK_RES = EXTRA_PREFIX + ".artworkRes"
        @JvmField
        val EXTRA_MESSAGE_RES = EXTRA_PREFIX + ".messageRes"
        @JvmField
        val EXTRA_MESSAGE_STRING = EXTRA_PREFIX + ".messageString"
        @JvmField
        val EXTRA_NEGATIVE_RES = EXTRA_PREFIX + ".negativeRes"
        @JvmField
        val EXTRA_POSITIVE_RES = EXTRA_PREFIX + ".positiveRes"
        @JvmField
        val EXTRA_PERMISSIONS = EXTRA_PREFIX + ".permissions"
        @JvmField
        val EXTRA_PERMISSIONS_OPTIONAL = EXTRA_PREFIX + ".pOptional"
        @JvmField
        val EXTRA_RESULT_KEY = EXTRA_PREFIX + ".resultKey"
        @JvmField
        val EXTRA_RESULT_VALUE = EXTRA_PREFIX + ".resultValue"
    }
}

/*
 * Shows a screenshot of a shopping-list item and, depending on the has-tag extra, either a message
 * or a form for naming the item with a prefix. Intent extras are read lazily, and the item id is
 * handed to the view model factory. In form mode the activity watches both text fields itself,
 * toggling the confirm button and the prefix colour. Confirming passes both texts to the view
 * model, whose completion event closes the screen and may open the main screen's shopping list
 * tab. `binding` must be set in `onCreate` before any lazy view property is read.
 */
package it.jalvatia.android.ui.shoppinglist

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.melretec.core.getPrefixText
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers

import es.galrobex.android.R

import it.jalvatia.android.databinding.CutOutBinding
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.base.activity.BaseActivity2
import it.jalvatia.android.ui.common.customviews.edittext.prefixsuffix.PrefixSuffixEditText
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import it.jalvatia.android.ui.shoppinglist.viewmodel.CutOutViewModel
import it.jalvatia.android.ui.shoppinglist.viewmodel.CutOutViewModelFactory
import it.jalvatia.android.utils.ImageStorageUtils
import it.jalvatia.android.utils.ViewBitmapUtils
import it.jalvatia.android.utils.ext.DisabledButtonStyle
import it.jalvatia.android.utils.ext.EnabledButtonStyle
import it.jalvatia.android.utils.ext.applyStyle
import it.jalvatia.android.utils.ext.gone
import it.jalvatia.android.utils.ext.visible
import it.jalvatia.android.utils.intent.IntentHelper
import it.jalvatia.android.utils.location.LocationPositionFactory

import kotlinx.coroutines.launch

class CutOutActivity : BaseActivity2(), TextWatcher {

    /**
     * Assigned in onCreate; every lazy view property below reads it on first access, so touching
     * one before inflation throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: CutOutBinding
    private val screenshotView: ImageView by lazy { binding.screenshotImage }
    private val backButton: ImageView by lazy { binding.backButton }
    private val shareButton: Button by lazy { binding.shareButton }
    private val contentLayout: LinearLayout by lazy { binding.editLayout.root }
    private val customNameEditText: EditText by lazy { binding.editLayout.customNameInput }
    private val prefixEditText: PrefixSuffixEditText by lazy { binding.editLayout.prefixInput }
    private val confirmButton: AppCompatButton by lazy { binding.editLayout.confirmButton }
    private val messageView: TextView by lazy { binding.messageText }
    private val prefixUnderline: View by lazy { binding.editLayout.prefixUnderline }
    private val nameUnderline: View by lazy { binding.editLayout.customNameUnderline }

    /**
     * Falls back to -1 when the extra is absent; this value keys the view model and names the
     * shared image file.
     */
    private val itemId by lazy { intent.getLongExtra(ITEM_ID_EXTRA, -1L) }
    private val flyerId: Int by lazy { intent.getIntExtra(FLYER_ID_EXTRA, -1) }
    private val hasTag by lazy { intent.getBooleanExtra(HAS_TAG_EXTRA, false) }
    private val isFromDeviceScreenshot by lazy {
        intent.getBooleanExtra(IS_FROM_DEVICE_SCREENSHOT_EXTRA, false)
    }
    /**
     * The factory runs when viewModel is first accessed, so itemId is read from the intent at that
     * moment.
     */
    private val viewModel: CutOutViewModel by viewModels { CutOutViewModelFactory(itemId) }

    /**
     * The view model itself serves as the tracker, so this call is what first creates it if
     * nothing else has.
     */
    override fun createTracker(): SfTracker = viewModel

    /**
     * Returns null when the view cannot be rendered to a bitmap; otherwise the same folder and
     * item-id name are passed to both the save and the Uri lookup.
     */
    private fun saveImageToUri(context: Context, view: ImageView): Uri? {
        val bitmap = ViewBitmapUtils.getBitmapFromView(view, 0) ?: return null
        ImageStorageUtils.saveBitmap("memo_images", itemId.toString(), bitmap)
        return ImageStorageUtils.getImageUri(context, "memo_images", itemId.toString())
    }

    private fun closeWithFade() {
        finish()
        // The exit animation fades this screen out with no enter animation; the call is deprecated
        // on newer platform levels, hence the suppression.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    private fun observeScreenshotImagePath() {
        lifecycleScope.launch {
            // Runs once; a failed or null path leaves the image view as it is.
            val imagePath = viewModel.getScreenshotImagePath().getOrNull() ?: return@launch
            Glide.with(this@CutOutActivity)
                .load(imagePath)
                .placeholder(R.drawable.memo_thumbnail_placeholder)
                .error(R.drawable.memo_thumbnail_placeholder)
                .into(screenshotView)
        }
    }

    private fun observeUpdateCompleted() {
        lifecycleScope.launch {
            // Collection lasts as long as the activity's lifecycle scope; every event closes the
            // screen, and only NavigateToShoppingList also opens the main screen on the shopping
            // list tab.
            viewModel.updateCompletedEvent.collect { event ->
                closeWithFade()
                if (event is CutOutViewModel.UserActionEvent.NavigateToShoppingList) {
                    startActivity(MainScreenIntentBuilder().context(this@CutOutActivity).tab(R.id.bottom_bar_shoppinglist).source(SessionIdentifiers.defaultExitMethod).build())
                }
            }
        }
    }

    private fun showMessageState() {
        contentLayout.gone()
        messageView.visible()
    }

    /**
     * Listeners are wired only in this form mode, so in message mode the confirm button never gets
     * a click handler.
     */
    private fun showFormState() {
        messageView.gone()
        contentLayout.visible()

        confirmButton.setOnClickListener { onConfirmClicked(it) }

        // When no country is known, the prefix becomes an empty string.
        val currentLocationAddress = LocationPositionFactory.create().country?.getPrefixText()
        prefixEditText.setPrefix(currentLocationAddress ?: "")

        // The activity is the watcher for both fields, so any edit in either one reruns
        // onTextChanged.
        prefixEditText.addTextChangedListener(this)
        prefixEditText.setOnFocusChangeListener { v, hasFocus -> onPrefixFocusChanged(v, hasFocus) }
        customNameEditText.addTextChangedListener(this)
        customNameEditText.setOnFocusChangeListener { v, hasFocus -> onNameFocusChanged(v, hasFocus) }
    }

    private fun onConfirmClicked(view: View) {
        viewModel.trackConfirmClick(flyerId, isFromDeviceScreenshot)
        // Raw field texts are sent unchanged; the outcome comes back through updateCompletedEvent,
        // not a return value.
        viewModel.updateItem(
            customNameEditText.text.toString(),
            prefixEditText.text.toString()
        )
    }

    private fun onPrefixFocusChanged(view: View, hasFocus: Boolean) =
        setUnderlineColor(prefixUnderline, hasFocus)

    private fun onNameFocusChanged(view: View, hasFocus: Boolean) =
        setUnderlineColor(nameUnderline, hasFocus)

    private fun setupContentByMode() {
        // A true has-tag extra shows only the message; false shows the editable form.
        if (hasTag) {
            showMessageState()
        } else {
            showFormState()
        }
    }

    private fun setupButtons() {
        backButton.setOnClickListener { onBackClicked(it) }
        shareButton.setOnClickListener { onShareClicked(it) }
    }

    private fun onBackClicked(view: View) {
        viewModel.trackCloseClick()
        closeWithFade()
    }

    private fun onShareClicked(view: View) {
        // The screenshot is written to storage on each share before the share intent is built.
        IntentHelper.shareImage(this, "", "", saveImageToUri(this, screenshotView))
        viewModel.trackShareClick(flyerId, hasTag, isFromDeviceScreenshot)
    }

    private fun setUnderlineColor(view: View, isFocused: Boolean) {
        // Focused fields get the primary colour; unfocused ones revert to the neutral colour.
        val colorRes = if (isFocused) {
            R.color.primary_t1_a100
        } else {
            R.color.neutral_medium_dark_t1_a100
        }
        view.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }

    private fun updatePrefixColor() {
        // The prefix appears faded (the a60 colour) while the field is blank and at full strength
        // once it has text.
        val prefixColorRes = if (prefixEditText.text.isNullOrBlank()) {
            R.color.neutral_medium_light_t1_a60
        } else {
            R.color.neutral_medium_light_t1_a100
        }
        prefixEditText.setPrefixSuffixColor(ContextCompat.getColor(this, prefixColorRes))
    }

    private fun updateConfirmEnabled() {
        // Enabled when at least one field has non-blank text: prefix "" with name "Milk" enables
        // it, while both holding only spaces disables it. It is called only on text changes, so
        // until the first edit the button keeps its layout state.
        if (prefixEditText.text.isNullOrBlank() && customNameEditText.text.isNullOrBlank()) {
            confirmButton.applyStyle(DisabledButtonStyle)
            confirmButton.isEnabled = false
        } else {
            confirmButton.applyStyle(EnabledButtonStyle)
            confirmButton.isEnabled = true
        }
    }

    /**
     * Unlike the back button, the system back press closes the screen without calling
     * trackCloseClick.
     */
    override fun onBackPressed() = closeWithFade()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CutOutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        observeScreenshotImagePath()
        observeUpdateCompleted()
        setupButtons()
        setupContentByMode()
    }

    override fun onStart() {
        super.onStart()
        // Tracking happens in onStart, so it fires again each time the activity returns to the
        // foreground.
        viewModel.trackScreenView(flyerId, hasTag, isFromDeviceScreenshot)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateConfirmEnabled()
        updatePrefixColor()
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun afterTextChanged(s: Editable?) = Unit

    companion object {

        /**
         * Each key is prefixed with the class's canonical name, so these extras cannot collide
         * with keys other screens put in the same intent.
         */
        private val CLASS_NAME: String = CutOutActivity::class.java.canonicalName
        private val FLYER_ID_EXTRA = "${CLASS_NAME}.flyer_id"
        private val ITEM_ID_EXTRA = "${CLASS_NAME}.item_id"
        private val HAS_TAG_EXTRA = "${CLASS_NAME}.has_tag"
        private val IS_FROM_DEVICE_SCREENSHOT_EXTRA = "${CLASS_NAME}.isFromDeviceScreenshot"

        // Intent extra keys used to start this activity
        fun flyerIdKey() = FLYER_ID_EXTRA

        fun itemIdKey() = ITEM_ID_EXTRA

        fun hasTagKey() = HAS_TAG_EXTRA

        fun isFromDeviceScreenshotKey() = IS_FROM_DEVICE_SCREENSHOT_EXTRA
    }
}

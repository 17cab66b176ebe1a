/*
 * Vertical layout that shows an empty-state screen built from EmptyState presets, using either a
 * light or a dark template. Construction loads the presets, inflates the template for the state
 * chosen in XML, and then lets explicit XML values override that state. setEmptyState re-inflates
 * only when the theme changes, then fills the child views and hides those whose resource id is 0.
 * Button clicks go to the registered OnRetryClickListener, and onMeasure hides or restores the
 * icon to fit the height.
 */
package it.jalvatia.android.ui.common.customviews.emptystate

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.LinearLayoutCompat

import com.melretec.core.CharSequenceUtils

import es.galrobex.android.R

import it.jalvatia.android.R.styleable
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets.EmptyStateTheme
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets.EmptyStateType
import it.jalvatia.android.utils.DimensionUtils

class EmptyStateView : LinearLayoutCompat, View.OnClickListener {
  /**
   * When true, onMeasure passes an unspecified height, so the layout sizes to its content instead
   * of the parent's limit.
   */
  private var unbounded = false
  private var iconView: ImageView? = null
  private var titleView: TextView? = null
  private var messageView: TextView? = null
  private var buttonView: Button? = null
  private var states: Array<EmptyState>? = null
  private var retryListener: OnRetryClickListener? = null
  /**
   * Theme last applied by setEmptyState; it is compared there so the same template is not inflated
   * again.
   */
  private var theme = EmptyStateTheme.EMPTY_STATE_THEME_LIGHT

  interface OnRetryClickListener {
    fun onRetryClick(v: View)
  }

  constructor(context: Context) : super(context) {
    init(context, null, 0)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context, attrs, 0)
  }

  private fun resolveHeight(heightMeasureSpec: Int): Int {
    return if (unbounded.not()) heightMeasureSpec else View.MeasureSpec.UNSPECIFIED
  }

  private fun typeFromIndex(index: Int): EmptyStateType {
    return EmptyStateType.fromIndex(index)
  }

  private fun inflateTemplate(templateResId: Int) {
    // Old children are removed first so that switching themes doesn't stack two templates; any
    // content set on the old views is lost and must be applied again.
    removeAllViews()
    LayoutInflater
      .from(context)
      .inflate(templateResId, this)

    // References are bound again after every inflation because the previous ones point into the
    // template just removed.
    iconView = findViewById(R.id.empty_state_icon)
    titleView = findViewById(R.id.empty_state_title)
    messageView = findViewById(R.id.empty_state_message)
    buttonView = findViewById(R.id.empty_state_button)
    buttonView?.setOnClickListener(this)
  }

  /**
   * Initializes internal class variables
   *
   * @param context The view context
   * @param attrs An optional set of attributes to be used to initialize internal class properties from xml tag
   * @param defStyleAttr The default style attribute
   */
  private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    val margin = DimensionUtils.getDimensionPixelSize(R.dimen.default_margin)
    setPadding(0, margin, 0, margin)
    minimumHeight = DimensionUtils.getDimensionPixelSize(R.dimen.empty_state_min_height)
    clipChildren = false
    clipToPadding = false
    gravity = Gravity.CENTER
    orientation = VERTICAL
    EmptyStatePresets.buildStates()
      .also { states = it }
    context
      .obtainStyledAttributes(attrs, styleable.EmptyStateView, defStyleAttr, 0)
      .apply {
        val stateTypeIndex = getInt(styleable.EmptyStateView_esState, 0)
        val stateType = typeFromIndex(stateTypeIndex)
        // The template must be inflated before setEmptyState so that the child views exist to
        // receive the state's content.
        applyStateTheme(stateType)
        setEmptyState(stateType)

        // XML attributes are read after the preset, so any icon, title, message or button text
        // given there overrides it.
        getDrawable(styleable.EmptyStateView_esIcon)?.let(::setEmptyIcon)
        getString(styleable.EmptyStateView_esTitle)?.let(::setEmptyTitle)
        getString(styleable.EmptyStateView_esMessage)?.let(::setEmptyMessage)
        getString(styleable.EmptyStateView_esButton)?.let(::setEmptyButtonText)
        recycle()
      }
  }

  private fun applyStateTheme(type: EmptyStateType) {
    // Falls back to the light default theme when no preset is stored for this type.
    val state = states?.get(type.index)
    if (state != null) {
      applyTheme(state.theme)
    } else {
      applyTheme(defaultTheme)
    }
  }

  private fun applyTheme(theme: EmptyStateTheme) {
    if (theme == EmptyStateTheme.EMPTY_STATE_THEME_DARK) {
      setBackgroundResource(R.color.dialog_overlay_color)
      inflateTemplate(R.layout.empty_state_template_dark)
    } else {
      setBackgroundResource(R.color.neutral_light_t1_a100)
      inflateTemplate(R.layout.empty_state_template_light)
    }
  }

  private fun setEmptyButtonText(buttonText: CharSequence?) {
    if (CharSequenceUtils.isNullOrEmpty(buttonText)) {
      buttonView?.visibility = View.GONE
    } else {
      buttonView?.text = buttonText
      buttonView?.visibility = VISIBLE
    }
  }

  fun enableUnbounded() {
    unbounded = true
  }

  /**
   * Replaces the stored preset without changing what is on screen; the new preset shows on the
   * next setEmptyState for that type.
   */
  fun registerState(type: EmptyStateType, state: EmptyState) {
    states?.set(type.index, state)
  }

  fun getEmptyButton(): Button? {

    return buttonView
  }

  /**
   * Only swaps the reference: the button is not added to the layout and does not get this view's
   * click listener.
   */
  fun setEmptyButton(button: Button?) {

    buttonView = button
  }

  fun getEmptyIcon(): ImageView? {

    return iconView
  }

  fun setEmptyIcon(emptyIcon: ImageView?) {

    iconView = emptyIcon
  }

  fun getEmptyMessage(): TextView? {

    return messageView
  }

  fun setEmptyMessage(emptyMessage: TextView?) {

    messageView = emptyMessage
  }

  fun getEmptyTitle(): TextView? {

    return titleView
  }

  fun setEmptyTitle(emptyTitle: TextView?) {

    titleView = emptyTitle
  }

  override fun onClick(v: View) {
    // Only the template's button, matched by id, triggers the retry callback.
    if (v.id == R.id.empty_state_button) {
      retryListener?.onRetryClick(v)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, resolveHeight(heightMeasureSpec))

    // Adjust visibility of empty state contents if too many inside
    iconView?.run {
      // Measuring with zero specs, which are unspecified, gives the icon's natural height whatever
      // space is offered.
      measure(0, 0)
      val iconLp = layoutParams as ViewGroup.MarginLayoutParams
      val iconHeight = measuredHeight + iconLp.bottomMargin + iconLp.topMargin
      val visible = visibility == View.VISIBLE
      val availableHeight = MeasureSpec.getSize(heightMeasureSpec).toLong()
      val contentHeight = this@EmptyStateView.measuredHeight.toLong()
      // Example: 400px available and 450px of content hides the icon; the change takes effect when
      // the view is measured again.
      if (visible and (availableHeight < contentHeight)) {
        visibility = View.GONE
      }
      // The icon returns only when it fits with room to spare. For example, 600px available, 300px
      // of content and a 120px icon with margins gives 600 > 420, and the icon returns. Requiring
      // the icon's height avoids flipping the icon on and off between passes.
      if ((visible.not()) and
        (availableHeight > contentHeight + iconHeight.toFloat())
      ) {
        visibility = View.VISIBLE
      }
    }
  }

  /**
   * Does nothing when no preset is stored for the type.
   */
  fun setEmptyState(type: EmptyStateType) {
    val state = states?.get(type.index)
    if (state != null) {
      setEmptyState(state)
    }
  }

  fun setOnRetryListener(retryListener: OnRetryClickListener?) {

    this.retryListener = retryListener
  }

  private fun setEmptyIcon(icon: Drawable?) {
    if (icon == null) {
      iconView?.visibility = View.GONE
    } else {
      iconView?.setImageDrawable(icon)
      iconView?.visibility = VISIBLE
    }
  }

  private fun setEmptyTitle(title: CharSequence?) {
    if (CharSequenceUtils.isNullOrEmpty(title)) {
      titleView?.visibility = View.GONE
    } else {
      titleView?.text = title
      titleView?.visibility = VISIBLE
    }
  }

  /**
   * Unlike the title and button, a null or empty message only clears the text; the view stays
   * visible.
   */
  fun setEmptyMessage(emptyMessage: CharSequence?) {
    messageView?.text = emptyMessage
  }

  private fun setEmptyState(state: EmptyState) {
    // Re-inflation is skipped when the theme matches the one recorded last, so the current views
    // are kept.
    if (state.theme != theme) {
      applyTheme(state.theme)
    }
    theme = state.theme

    // A resource id of 0 means none: the icon, title and button are then hidden and the message is
    // cleared.
    setEmptyIcon(if (state.iconRes == 0) {
      null
    } else {
      AppCompatResources.getDrawable(context, state.iconRes)
    })
    setEmptyTitle(if (state.titleRes == 0) {
      null
    } else {
      context.getString(state.titleRes)
    })
    setEmptyMessage(if (state.messageRes == 0) {
      null
    } else {
      context.getString(state.messageRes)
    })
    setEmptyButtonText(if (state.buttonRes == 0) {
      null
    } else {
      context.getString(state.buttonRes)
    })
  }

  companion object {
    private val defaultTheme = EmptyStateTheme.EMPTY_STATE_THEME_LIGHT
  }
}

/*
 * A banner that shows either a store's distance with a forward action or a warning about missing
 * exact permission, restyling the same inflated children for each case. The caller picks a mode
 * with setupBannerMode, which stores it and repaints copy, action, icons and background. The
 * stored mode is later read by the click handler that the listener setter installs, and by
 * updateVisibility and hideIfNoPermission. Because both paint paths write to the same views, each
 * path must reset whatever the other one changes.
 */
package it.jalvatia.android.ui.viewer.landingactivity.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import es.galrobex.android.R

import it.jalvatia.android.databinding.BannerInfoBinding
import it.jalvatia.android.retailer.contract.model.Store
import it.jalvatia.android.utils.DistanceFormatter

class BannerInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Resolved on first access, so the context's resources are read only when a paint path first
     * needs the colour.
     */
    private val whiteColor by lazy {
        ContextCompat.getColor(context, R.color.neutral_light_t1_a100)
    }

    private val primaryColor by lazy {
        ContextCompat.getColor(context, R.color.primary_t1_a100)
    }

    private val midGreyColor by lazy {
        ContextCompat.getColor(context, R.color.neutral_medium_dark_t1_a100)
    }

    /**
     * Starts as Hidden, so the view renders nothing until setupBannerMode is called.
     */
    private var bannerInfoType: BannerInfoType = BannerInfoType.Hidden

    /**
     * Binds to children already inside this layout; lazy, so bind runs on first use rather than in
     * the constructor.
     */
    private val binding: BannerInfoBinding by lazy {
        BannerInfoBinding.bind(this)
    }

    private val wrapContainerView: BannerInfoView by lazy {
        binding.wrapContainer
    }

    private val containerView: ConstraintLayout by lazy {
        binding.containerInfo
    }
    private val copyView: TextView by lazy {
        binding.copy
    }

    private val actionView: TextView by lazy {
        binding.action
    }

    /**
     * A click handler is installed only when a non-null listener is assigned.
     */
    var listener: BannerInfoListener? = null
        set(value) {
            value?.also { notNullValue ->
                containerView.setOnClickListener {
                    // The mode is read at click time, so a later setupBannerMode call changes what
                    // a click does without setting the listener again. A StoreBanner whose store
                    // is null ignores the click.
                    when (bannerInfoType) {
                        is BannerInfoType.StoreBanner -> {
                            (bannerInfoType as BannerInfoType.StoreBanner).store?.also {
                                notNullValue.onStoreClicked(it)
                            }
                        }

                        BannerInfoType.NoExactPermission -> notNullValue.onNoPermissionClick()
                        else -> Unit
                    }
                }
            }
            field = value
        }

    /**
     * Hidden leaves visibility untouched. A StoreBanner with a null store is hidden by
     * showStoreInfo, while the other modes become visible.
     */
    fun setupBannerMode(bannerInfoTypeMode: BannerInfoType) {
        bannerInfoType = bannerInfoTypeMode
        when (bannerInfoTypeMode) {
            is BannerInfoType.StoreBanner -> showStoreInfo(bannerInfoTypeMode.store)

            BannerInfoType.NoExactPermission -> showNoPermissionInfo()
            BannerInfoType.Hidden -> Unit
        }
    }

    /**
     * Hides the banner only in NoExactPermission mode; in any other mode the current visibility is
     * kept.
     */
    fun hideIfNoPermission() {
        if (bannerInfoType == BannerInfoType.NoExactPermission) {
            visibility = View.GONE
        }
    }

    /**
     * Recomputes visibility from the stored mode alone. For example, StoreBanner(store = null)
     * gives GONE, and NoExactPermission gives VISIBLE.
     */
    fun updateVisibility() {
        visibility = when (bannerInfoType) {
            is BannerInfoType.StoreBanner -> if ((bannerInfoType as BannerInfoType.StoreBanner).store == null) View.GONE else View.VISIBLE
            BannerInfoType.NoExactPermission -> View.VISIBLE
            BannerInfoType.Hidden -> View.GONE
        }
    }

    /**
     * With a null store the banner is hidden and none of its views are restyled.
     */
    private fun showStoreInfo(store: Store?) {
        store?.also {
            wrapContainerView.setBackgroundColor(whiteColor)

            /** Copy setup */
            copyView.text = copyView.context.getString(
                R.string.info_store_distance,
                DistanceFormatter.instance.formatDistance(it.distance)
            )
            copyView.setTextColor(midGreyColor)
            // Clears the error icon that showNoPermissionInfo puts on the copy.
            copyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

            /** Action setup */
            actionView.text = actionView.context.getString(R.string.info_store_action)
            // Undoes the all-caps setting applied by the no-permission mode.
            actionView.isAllCaps = false
            // The no-permission mode leaves the action text white, as the background here.
            actionView.setTextColor(primaryColor)
            // The drawable is mutated before tinting, so the tint applies to this copy and not to
            // other users of the same resource.
            AppCompatResources.getDrawable(
                actionView.context,
                R.drawable.icon_forward_small
            )?.let { drawable ->
                drawable.mutate().apply {
                    setTint(primaryColor)
                }
                actionView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    drawable,
                    null
                )
            }
            visibility = View.VISIBLE
        } ?: run {
            visibility = View.GONE
        }
    }

    private fun showNoPermissionInfo() {
        // Inverted colour scheme: primary background with white copy, icon and action.
        wrapContainerView.setBackgroundColor(primaryColor)

        /** Copy setup */
        copyView.compoundDrawablePadding =
            copyView.context.resources.getDimensionPixelOffset(R.dimen.banner_info_margin_horizontal)
        copyView.text =
            copyView.context.getString(R.string.banner_info_no_exact_permission_copy)
        copyView.setTextColor(whiteColor)

        // If the drawable cannot be loaded, the copy keeps whatever icon it had before.
        AppCompatResources.getDrawable(copyView.context, R.drawable.icon_error)?.let { drawable ->
            drawable.mutate().apply {
                setTint(whiteColor)
            }
            copyView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        }

        /** Action setup */
        actionView.text = actionView.context.getString(R.string.banner_info_no_exact_permission_action)
        actionView.isAllCaps = true
        actionView.setTextColor(whiteColor)
        AppCompatResources.getDrawable(
            actionView.context,
            R.drawable.icon_forward_small
        )?.let { drawable ->
            drawable.mutate().apply {
                setTint(whiteColor)
            }
            actionView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        }
        // Always visible in this mode; hideIfNoPermission can hide it afterwards.
        visibility = View.VISIBLE
    }
}

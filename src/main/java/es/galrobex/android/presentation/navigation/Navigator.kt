package es.galrobex.android.presentation.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.presentation.ui.activities.CodeReaderActivity
import es.galrobex.android.presentation.ui.activities.LoginActivity
import es.galrobex.android.presentation.ui.activities.LoyaltyCardDetailActivity
import es.galrobex.android.presentation.ui.activities.LoyaltyCardEditActivity
import es.galrobex.android.presentation.ui.activities.SettingsActivity
import es.galrobex.android.presentation.ui.activities.ShoppingListActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.inbox.InboxActivity
import es.galrobex.android.presentation.ui.loyalty_cards.LoyaltyCardActivity
import es.galrobex.android.presentation.ui.loyalty_cards.SearchCardRetailerActivity
import es.galrobex.android.presentation.ui.my_lists.ShoppingListGridActivity

/**
 * Opens the app's screens. A screen started from a context that is not an activity gets its own
 * task (FLAG_ACTIVITY_NEW_TASK), as Android requires.
 */
object Navigator {

    /**
     * Screen transitions: LEFT goes back (the previous screen comes in from the left), RIGHT goes
     * forward (the new screen comes in from the right), UP opens a modal screen from the bottom
     * and DOWN closes it downwards.
     */
    enum class ActivityTransitionEnum { LEFT, RIGHT, UP, DOWN }

    @JvmStatic
    fun setAnimation(activity: Activity, transition: ActivityTransitionEnum) {
        when (transition) {
            ActivityTransitionEnum.LEFT ->
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            ActivityTransitionEnum.RIGHT ->
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            ActivityTransitionEnum.UP ->
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation)
            ActivityTransitionEnum.DOWN ->
                activity.overridePendingTransition(R.anim.no_animation, R.anim.slide_out_down)
        }
    }

    /**
     * @param clearTask true to make home the only screen of the task (end of the onboarding)
     */
    @JvmStatic
    @JvmOverloads
    fun openHomeScreen(context: Context, clearTask: Boolean = false) {
        val intent = HomeActivity.buildIntent(context)
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        start(context, intent)
    }

    @JvmStatic
    fun openLoginScreen(context: Context, origin: LoginActivity.Origin) {
        start(context, LoginActivity.buildIntent(context, origin))
    }

    /**
     * The inbox returns the tab to show (extra selected_tab) as its result for [requestCode].
     */
    @JvmStatic
    fun openInboxScreen(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, InboxActivity::class.java), requestCode)
    }

    @JvmStatic
    fun openLoyaltyCardScreen(context: Context) {
        start(context, Intent(context, LoyaltyCardActivity::class.java))
    }

    @JvmStatic
    fun openSearchCardRetailerScreen(context: Context) {
        start(context, SearchCardRetailerActivity.buildIntent(context))
    }

    /**
     * @param card the card to edit, or null to create one
     */
    @JvmStatic
    fun openLoyaltyCardEditScreen(context: Context, card: LoyaltyCard?) {
        val intent = if (card != null) LoyaltyCardEditActivity.buildIntent(context, card)
        else LoyaltyCardEditActivity.buildIntent(context)
        start(context, intent)
    }

    /**
     * @param message an optional text shown on the card screen (for example after saving)
     */
    @JvmStatic
    @JvmOverloads
    fun openLoyaltyCardDetailScreen(context: Context, card: LoyaltyCard, message: String? = null) {
        val intent = if (message != null) LoyaltyCardDetailActivity.buildIntent(context, card, message)
        else LoyaltyCardDetailActivity.buildIntent(context, card)
        start(context, intent)
    }

    /**
     * Scans the code of a new card for the retailer already set on [card].
     */
    @JvmStatic
    fun openCodeReaderScreen(activity: Activity, card: LoyaltyCard) {
        activity.startActivity(CodeReaderActivity.buildIntent(activity, card))
    }

    @JvmStatic
    fun openShoppingListGridScreen(context: Context) {
        start(context, Intent(context, ShoppingListGridActivity::class.java))
    }

    /**
     * Opens the shopping list with [listId], or a new empty list when it is null.
     */
    @JvmStatic
    @JvmOverloads
    fun openShoppingListScreen(context: Context, listId: Int? = null) {
        val intent = if (listId != null) ShoppingListActivity.buildIntent(context, listId)
        else ShoppingListActivity.buildIntent(context)
        start(context, intent)
    }

    @JvmStatic
    fun openSettingsScreen(context: Context) {
        start(context, SettingsActivity.buildIntent(context))
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

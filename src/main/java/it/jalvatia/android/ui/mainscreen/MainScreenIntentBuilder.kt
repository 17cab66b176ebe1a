package it.jalvatia.android.ui.mainscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodHome
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category

/** The main screen's intent: the tab to show, how the user got there and a category to open. */
class MainScreenIntentBuilder {
    private lateinit var intent: Intent

    fun context(context: Context) = apply { intent = Intent(context, MainActivity::class.java) }

    /** The highlight tab, reached from home. */
    fun defaults() = tab(R.id.bottom_bar_highlight).source(ExitMethodHome)

    fun tab(tabId: Int) = apply { intent.putExtra(MainActivity.EXTRA_SHOW_TAB, tabId) }

    fun source(exitMethod: ExitMethod) = apply { intent.putExtra(MainActivity.EXTRA_SOURCE_TAB, exitMethod) }

    fun category(category: Category) = apply { intent.putExtra(MainActivity.EXTRA_SHOW_CATEGORY_TAB, category) }

    fun flags() = apply { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP) }

    fun build(): Intent = intent
}

/** Starts the main screen from an activity. */
class MainScreenLauncher {
    private lateinit var activity: Activity
    private var flags = 0

    fun withActivity(activity: Activity) = apply { this.activity = activity }
    fun clearTask() = apply { flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TASK }
    fun newTask() = apply { flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK }

    fun launch() = activity.startActivity(MainScreenIntentBuilder().context(activity).defaults().build().addFlags(flags))
}

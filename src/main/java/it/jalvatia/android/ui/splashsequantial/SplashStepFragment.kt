package it.jalvatia.android.ui.splashsequantial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import es.galrobex.android.R

/**
 * A step of the first screen (layout fragment_splash_step: title, message, search field, list,
 * two buttons, progress); the step tells SplashSequentialViewModel when it is done.
 */
abstract class SplashStepFragment : Fragment() {

    /** Created by SplashSequentialActivity with its factory before any step is shown. */
    protected val splashViewModel: SplashSequentialViewModel by activityViewModels()

    protected lateinit var title: TextView
    protected lateinit var message: TextView
    protected lateinit var search: EditText
    protected lateinit var list: LinearLayout
    protected lateinit var primary: Button
    protected lateinit var secondary: Button
    protected lateinit var progress: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_splash_step, container, false).apply {
            title = findViewById(R.id.splash_step_title)
            message = findViewById(R.id.splash_step_message)
            search = findViewById(R.id.splash_step_search)
            list = findViewById(R.id.splash_step_list)
            primary = findViewById(R.id.splash_step_primary)
            secondary = findViewById(R.id.splash_step_secondary)
            progress = findViewById(R.id.splash_step_progress)
        }
}

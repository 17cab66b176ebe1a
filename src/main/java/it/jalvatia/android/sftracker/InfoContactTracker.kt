package it.jalvatia.android.sftracker

import android.app.Activity
import it.jalvatia.android.ui.drawer.legal.viewmodel.InfoContactViewModel

/** The legal and contacts screen's tracker, over its view model's session. */
class InfoContactTracker(activity: Activity, viewModel: InfoContactViewModel) : ActivityTracker(viewModel)

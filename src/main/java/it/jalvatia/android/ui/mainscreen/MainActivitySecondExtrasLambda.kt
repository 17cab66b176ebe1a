package it.jalvatia.android.ui.mainscreen

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

/**
 * Supplies view model creation extras, falling back to the activity's default extras
 * when no producer is given.
 */
class MainActivitySecondExtrasLambda(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : Lambda<CreationExtras>(0), () -> CreationExtras {
    /**
     * Same rule as the other extras supplier: a given producer always wins, and defaults are read
     * per call.
     */
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}

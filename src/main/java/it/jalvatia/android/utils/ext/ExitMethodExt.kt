package it.jalvatia.android.utils.ext

import android.os.Bundle
import com.melretec.core.sftracker.ExitMethod

/** How the user reached the screen, from the extras under key; null when absent. */
fun Bundle?.getExtraSource(key: String): ExitMethod? = ExtrasUtils.getSerializableExtra<ExitMethod>(this, key)

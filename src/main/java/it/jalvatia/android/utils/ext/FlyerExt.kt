package it.jalvatia.android.utils.ext

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import it.jalvatia.android.viewer.contract.model.flyer.Flyer

fun Flyer.isS2S(): Boolean = type == Flyer.TYPE_S2S

fun Flyer.isNextType(): Boolean = type == Flyer.TYPE_NEXT

/** The flyer's format as the events name it. */
fun Flyer.trackingFormat(): String = when (type) {
    Flyer.TYPE_S2S -> "s2s"
    Flyer.TYPE_NEXT -> "next"
    else -> "pages"
}

/** How a flyer's screen is named as the source of the screens it opens. */
object FlyerSource : ExitMethod("flyer")

fun Flyer?.toTrackingSource(): ExitMethod = if (this == null) SessionIdentifiers.defaultExitMethod else FlyerSource

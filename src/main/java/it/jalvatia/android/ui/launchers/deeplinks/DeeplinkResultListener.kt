package it.jalvatia.android.ui.launchers.deeplinks

import android.content.Intent

/** The screen that started a deep link: told the intent it resolved to (null: none). */
interface DeeplinkResultListener {
    fun onDeeplinkResult(intent: Intent?)
    fun finishWithMessage(message: String?)
}

/*
 * Keeps a loaded ad's server response, master tag id and context until show hands all three to
 * AdActivity.
 */
package com.melmerio.sdk.advertising

import android.content.Context
import com.melmerio.sdk.networking.advertising.data.AdFormResponseDTO

/** A loaded full-screen ad, shown in AdActivity. */
class Advertisement internal constructor(
    private val context: Context,
    private val response: AdFormResponseDTO,
    private val masterTagId: Int,
) {
    fun show() = AdActivity.startActivity(context, response, masterTagId)
}

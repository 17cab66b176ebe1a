/*
 * Turns a DCUser into the JSON object the registration request sends, adding the install id as the
 * device.
 */
package it.jalvatia.android.session

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.model.identities.DCUser

/** The server's registration request of a wizard user. */
object SessionMapper {
    fun toRequest(user: DCUser) = JsonObject().apply {
        addProperty("device", InstallAnalytics.installId())
        addProperty("action", user.actionType.name)
        addProperty("email", user.email)
        addProperty("name", user.name)
        addProperty("gender", user.gender)
        addProperty("ageMin", user.ageMin)
        addProperty("ageMax", user.ageMax)
        // Categories are sent as their ids only, in the order of categoryPreferences, and no
        // preferences give an empty array.
        add("categories", JsonArray().apply { user.categoryPreferences.forEach { add(it.id) } })
    }
}

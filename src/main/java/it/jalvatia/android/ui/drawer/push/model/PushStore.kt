/*
 * Keeps received pushes as one JSON array string in the app preferences. add writes the new push
 * first and drops any older entry with the same id, so each id appears once and the list runs
 * newest first. all parses the array back into PushMessage objects. Both methods synchronize on
 * the object, so one call's read and write do not interleave with another's.
 */
package it.jalvatia.android.ui.drawer.push.model

import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.ui.launchers.pushes.controller.PushMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The pushes received, newest first, kept in the program's preferences as JSON. */
object PushStore {
    private const val KEY = "push_list"

    @Synchronized
    @Throws(JSONException::class)
    fun add(push: PushMessage) {
        // With no stored list, it starts from an empty array.
        val old = JSONArray(appPreferences().getString(KEY, "[]"))
        val list = JSONArray().put(
            JSONObject().put("id", push.id).put("title", push.title).put("message", push.message)
                .put("deeplink", push.deeplink ?: JSONObject.NULL).put("receivedAt", push.receivedAt)
        )
        // Copies the older entries after the new one and skips the same id; for example, stored
        // [5,3] plus push 3 gives [3,5].
        for (i in 0 until old.length()) if (old.getJSONObject(i).getLong("id") != push.id) list.put(old.get(i))
        appPreferences().edit().putString(KEY, list.toString()).apply()
    }

    @Synchronized
    fun all(): List<PushMessage> {
        val list = JSONArray(appPreferences().getString(KEY, "[]"))
        return (0 until list.length()).map { list.getJSONObject(it) }.map {
            // A null deeplink is stored as JSON null, which optString returns as "null". That and
            // the empty string both become a Kotlin null.
            PushMessage(it.getLong("id"), it.getString("title"), it.getString("message"), it.optString("deeplink").takeIf { d -> d.isNotEmpty() && d != "null" }, it.getLong("receivedAt"))
        }
    }
}

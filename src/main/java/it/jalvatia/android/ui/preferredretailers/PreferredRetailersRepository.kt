/*
 * Keeps the preferred retailers as a JSON array in the app preferences and mirrors it in a
 * StateFlow that callers observe through getAll. Every change goes through write, which saves the
 * new list and then publishes it, so the stored copy and the flow hold the same list. execute
 * sends the current ids to the server and changes no local state.
 */
package it.jalvatia.android.ui.preferredretailers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.AddPreferredRetailerUseCase
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.EnablePushPreferredRetailersUseCase
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.GetAllPreferredRetailersUseCase
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.RemovePreferredRetailerUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * The user's preferred retailers, kept on the device; enabling their pushes sends the list to the
 * server for this installation.
 */
object PreferredRetailersRepository : AddPreferredRetailerUseCase, RemovePreferredRetailerUseCase,
    GetAllPreferredRetailersUseCase, EnablePushPreferredRetailersUseCase {

    /**
     * Read once, when the object is first used; after that only write changes it.
     */
    private val all = MutableStateFlow(read())

    private fun read(): List<PreferredRetailer> =
        JsonParser.parseString(appPreferences().getString("preferred_retailers", "[]")).asJsonArray.map {
            val o = it.asJsonObject
            // A logo that is absent or JSON null becomes null.
            PreferredRetailer(Retailer.from(o), o["logo"]?.takeUnless { l -> l.isJsonNull }?.asString)
        }

    private fun write(list: List<PreferredRetailer>) {
        val array = JsonArray()
        list.forEach { p ->
            array.add(JsonObject().apply {
                addProperty("id", p.retailer.id)
                addProperty("name", p.retailer.name)
                addProperty("slug", p.retailer.slug)
                addProperty("logoUrl", p.retailer.logoUrl)
                addProperty("logo", p.logo)
            })
        }
        appPreferences().edit().putString("preferred_retailers", array.toString()).apply()
        all.value = list
    }

    /**
     * Synchronized so two changes cannot both read the same old list, with one overwriting the
     * other.
     */
    @Synchronized
    override fun add(retailerId: Int, logo: String?) {
        // An id unknown to RetailersRepository is ignored, and so is one already in the list, so
        // no retailer is stored twice.
        val retailer = RetailersRepository.findRetailer(retailerId) ?: return
        if (all.value.none { it.retailer.id == retailerId }) write(all.value + PreferredRetailer(retailer, logo))
    }

    @Synchronized
    override fun remove(retailerId: Int) = write(all.value.filterNot { it.retailer.id == retailerId })

    override fun getAll(): Flow<List<PreferredRetailer>> = all

    override suspend fun execute() {
        val body = JsonObject().apply {
            // The body looks like {"retailerIds":[3,7],"push":true} and is sent on the IO
            // dispatcher.
            add("retailerIds", JsonArray().apply { all.value.forEach { add(it.retailer.id) } })
            addProperty("push", true)
        }
        withContext(Dispatchers.IO) { ApiClient.put("devices/${InstallAnalytics.installId()}/preferred-retailers", body) }
    }
}

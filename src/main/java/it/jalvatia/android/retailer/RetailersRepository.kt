package it.jalvatia.android.retailer

import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.contract.model.Retailer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The country's retailers from the server: the most popular ones (loaded at start), searches and one by id. */
object RetailersRepository {
    @Volatile
    var defaults: List<Retailer> = emptyList()
        private set

    suspend fun loadDefaults(): Result<List<Retailer>> = runCatching {
        withContext(Dispatchers.IO) { fetch("retailers?limit=$DEFAULTS") }.also { defaults = it }
    }.onFailure { if (it is CancellationException) throw it }

    /** A retailer of the ones loaded at start, by id. */
    fun getRetailer(id: Int): Retailer? = defaults.firstOrNull { it.id == id }

    /** A retailer by id: of the ones loaded at start, else the server's (a network call: not on the main thread). */
    fun findRetailer(id: Int): Retailer? =
        getRetailer(id) ?: runCatching { Retailer.from(ApiClient.get("retailers/$id").asJsonObject) }.getOrNull()

    fun search(query: String): List<Retailer> = fetch("retailers?q=${android.net.Uri.encode(query)}")

    private fun fetch(path: String) = ApiClient.get(path).asJsonArray.map { Retailer.from(it.asJsonObject) }

    private const val DEFAULTS = 20
}

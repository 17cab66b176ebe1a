package it.jalvatia.android.session

import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.remote.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The categories the user met in this session, read from the server once each. */
class SessionRepository private constructor() {
    private val categories = mutableMapOf<Int, Category?>()

    /** The category of id (null for -1 or one the server does not know). */
    @Synchronized
    fun getCategory(id: Int): Category? = if (id < 0) null else categories.getOrPut(id) {
        runCatching { runBlocking(Dispatchers.IO) { Category.from(ApiClient.get("categories/$id").asJsonObject) } }.getOrNull()
    }

    companion object {
        private val instance = SessionRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}

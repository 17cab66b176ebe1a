/*
 * Four single-purpose contracts over the preferred retailers, all implemented by
 * PreferredRetailersRepository. execute suspends because it sends the list to the server.
 */
package it.jalvatia.android.ui.preferredretailers.usecases.interfaces

import it.jalvatia.android.ui.preferredretailers.PreferredRetailer
import kotlinx.coroutines.flow.Flow

interface AddPreferredRetailerUseCase {
    fun add(retailerId: Int, logo: String?)
}

interface RemovePreferredRetailerUseCase {
    fun remove(retailerId: Int)
}

interface GetAllPreferredRetailersUseCase {
    fun getAll(): Flow<List<PreferredRetailer>>
}

interface EnablePushPreferredRetailersUseCase {
    suspend fun execute()
}

/*
 * Hands out the main and IO dispatchers through functions, so callers never name Dispatchers.
 */
package it.jalvatia.android.utils.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object CoroutineDispatchers {
    fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main
    fun io(): CoroutineDispatcher = Dispatchers.IO
}

package it.jalvatia.android.ui.shoppinglist.eventbus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Tells the open screens that a product went into the shopping list. */
object ShoppingListEventBus {
    data class ShoppingListEvent(val productName: String)

    private val events = MutableSharedFlow<ShoppingListEvent>(extraBufferCapacity = 8)

    fun getEvents(): Flow<ShoppingListEvent> = events

    fun post(event: ShoppingListEvent) = events.tryEmit(event)
}

package it.jalvatia.android.utils.events

/** Hands app-wide events (such as a permission answered elsewhere) to the subscribers. */
object EventDispatcher {
    interface Subscriber {
        fun onEvent(event: Any)
    }

    private val subscribers = mutableListOf<Subscriber>()

    @JvmStatic
    fun subscribe(subscriber: Subscriber) {
        if (subscriber !in subscribers) subscribers += subscriber
    }

    @JvmStatic
    fun unsubscribe(subscriber: Subscriber) {
        subscribers -= subscriber
    }

    @JvmStatic
    fun dispatch(event: Any) = subscribers.toList().forEach { it.onEvent(event) }
}

/*
 * Turns stored events into wire groups, one for each distinct header. Each group is paired with
 * the ids of its events, so the caller deletes exactly what was sent.
 */
package sender

import com.melmerio.streamfully.internal.networking.data.Event
import com.melmerio.streamfully.internal.networking.data.GroupOfEvents
import entity.EventWithAttributes
import model.AttributeType

/** Groups stored events that share a header into the wire format's GroupOfEvents. */
class EventClusterer {
    /**
     * groupBy keeps the order in which headers and events first appear. For example, A and B with
     * header h1 and C with h2 give [(h1 [A,B], [idA,idB]), (h2 [C], [idC])]. An empty list gives
     * an empty list.
     */
    fun cluster(events: List<EventWithAttributes>): List<Pair<GroupOfEvents, List<Long>>> =
        events.groupBy { it.header() }.map { (header, group) ->
            GroupOfEvents(VERSION, header, group.map { toEvent(it) }) to group.map { it.event.id }
        }

    private fun toEvent(stored: EventWithAttributes): Event {
        val own = stored.attributes.filter { it.type == AttributeType.EVENT }.associate { it.name to it.value }
        // Missing keys fall back: the type becomes empty, the timestamp becomes the creation time,
        // and the identifier becomes the row id. If a name repeats, associate keeps the last
        // value.
        return Event(
            type = own["et"] ?: "",
            timestamp = own["ts"] ?: stored.event.createdAt.toString(),
            identifier = own["ei"] ?: stored.event.id.toString(),
            attributes = stored.attributes.filter { it.type == AttributeType.ATTRIBUTE }.associate { it.name to it.value },
        )
    }

    private companion object {
        const val VERSION = "1"
    }
}

package processing

import com.melmerio.streamfully.events.StreamFullyEvent
import dao.EventDao
import engine.StreamFullyEngine
import entity.Attribute
import java.util.UUID
import model.AttributeType
import workers.BackgroundWorkersFacade

/**
 * Keeps a client's events in Room with its header (called off the main thread, which Room refuses):
 * stored events wait for a background flush; processed ones, while the session runs, are sent once
 * the session's interval has passed.
 */
class EventProcessor(
    private val eventDao: EventDao,
    private val clientInfo: ClientInfoRepository,
    private val engine: StreamFullyEngine,
    private val workers: BackgroundWorkersFacade,
) {
    fun storeEvents(events: List<StreamFullyEvent>) = events.forEach { store(it) }

    fun processEvents(events: List<StreamFullyEvent>) {
        storeEvents(events)
        workers.flushAfter(clientInfo.producer, engine.stateMachine.interval, clientInfo.pendingWorkTags.first())
    }

    private fun store(event: StreamFullyEvent) {
        val timestamp = System.currentTimeMillis()
        val eventId = eventDao.newEvent(timestamp)
        eventDao.insert(
            clientInfo.header().map { (k, v) -> Attribute(eventId, AttributeType.HEADER, k, v) } +
                listOf(
                    Attribute(eventId, AttributeType.EVENT, "et", event.getEventType()),
                    Attribute(eventId, AttributeType.EVENT, "ts", timestamp.toString()),
                    Attribute(eventId, AttributeType.EVENT, "ei", UUID.randomUUID().toString()),
                ) +
                event.getAttributes().map { (k, v) -> Attribute(eventId, AttributeType.ATTRIBUTE, k, v) }
        )
    }
}

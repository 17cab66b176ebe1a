/*
 * Builds StreamFully's own Koin container once per Application, so a repeated call with the same
 * Application keeps the existing singletons, and a different Application replaces the whole
 * container. SdkKoinComponent sends lookups to this container instead of the global one.
 * initialize must run before any component resolves something, because reading the lateinit koin
 * earlier throws UninitializedPropertyAccessException.
 */
package sdk

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import androidx.work.WorkManager
import com.melmerio.engage.EngageApi
import com.melmerio.logstreamer.SFTimber
import com.melmerio.logstreamer.di.implementation.LogTree
import com.melmerio.streamfully.StreamFullyClient
import com.melmerio.streamfully.internal.StreamFully
import com.melmerio.streamfully.internal.migration.OldSfAnalyticsEventsSender
import com.melmerio.streamfully.internal.model.db.StreamFullyDatabase
import engine.StreamFullyEngine
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ntp.NtpTimer
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import processing.ClientInfoRepository
import processing.EventProcessor
import sender.EventClusterer
import sender.EventsSender
import workers.BackgroundWorkersFacade
import workers.PeriodicFlushWorkersFacade

/**
 * StreamFully's own Koin container: its logger, its Room database, the flush's parts, the migration
 * of old SFAnalytics events and a client per producer (parametersOf(producer)).
 */
object SdkInitializer {
    @Volatile
    private var application: Application? = null

    /**
     * Volatile, so other threads see the container that initialize assigned. Only this object can
     * replace it.
     */
    @Volatile
    lateinit var koin: Koin
        private set

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        // The cast throws if the application context is not an Application.
        val app = context.applicationContext as Application
        // Compares by identity, so a repeated call with the same Application returns without
        // rebuilding.
        if (application === app) return
        application = app
        koin = koinApplication {
            modules(module {
                single { SFTimber().apply { plant(LogTree()) } }
                // One database file, "streamfully.db", shared by both DAO singles below.
                single { Room.databaseBuilder(app, StreamFullyDatabase::class.java, "streamfully.db").build() }
                single { get<StreamFullyDatabase>().eventDao() }
                single { get<StreamFullyDatabase>().groupOfEventsDao() }
                single { EventClusterer() }
                // A new sender for each request, keyed by appId. The URL lambda builds EngageApi
                // on every call, so the base URL is read at send time.
                factory { (appId: String) -> EventsSender(appId) { "${EngageApi(app).baseUrl()}/streamfully/v1/events" } }
                // A factory, so each request gets a fresh timer with its own sync flag.
                factory { (syncWithServer: Boolean) -> NtpTimer(syncWithServer) }
                single {
                    // The first three arguments are resolved by type from this same container. The
                    // lifecycle is fetched only when the lambda runs.
                    OldSfAnalyticsEventsSender(get(), get(), get(), Schedulers.io(), CoroutineScope(Dispatchers.Main),
                        { ProcessLifecycleOwner.get().lifecycle }, WorkManager.getInstance(app))
                }
                // Each client gets its own engine, client info and workers. EventProcessor and
                // StreamFully share those same instances, so the producer and the state seen by
                // the processor match the client's.
                factory<StreamFullyClient> { (producer: String) ->
                    val engine = StreamFullyEngine()
                    val clientInfo = ClientInfoRepository(producer)
                    val workers = BackgroundWorkersFacade(app)
                    StreamFully(engine, EventProcessor(get(), clientInfo, engine, workers), clientInfo, workers,
                        CoroutineScope(Dispatchers.Main), PeriodicFlushWorkersFacade(app)) { ProcessLifecycleOwner.get().lifecycle }
                }
            })
        }.koin
    }
}

/** A class that takes its parts from StreamFully's container. */
interface SdkKoinComponent : KoinComponent {
    /**
     * Routes every lookup of an implementing class to the container built by initialize.
     */
    override fun getKoin(): Koin = SdkInitializer.koin
}

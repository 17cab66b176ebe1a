package sdk

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.melmerio.engage.EngageApi
import com.melmerio.logstreamer.SFTimber
import com.melmerio.logstreamer.di.implementation.LogTree
import com.melmerio.streamfully.internal.model.db.StreamFullyDatabase
import ntp.NtpTimer
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import sender.EventClusterer
import sender.EventsSender

/** StreamFully's own Koin container: its logger, its Room database and the flush's parts. */
object SdkInitializer {
    @Volatile
    private var application: Application? = null

    @Volatile
    lateinit var koin: Koin
        private set

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        val app = context.applicationContext as Application
        if (application === app) return
        application = app
        koin = koinApplication {
            modules(module {
                single { SFTimber().apply { plant(LogTree()) } }
                single { Room.databaseBuilder(app, StreamFullyDatabase::class.java, "streamfully.db").build() }
                single { get<StreamFullyDatabase>().eventDao() }
                single { get<StreamFullyDatabase>().groupOfEventsDao() }
                single { EventClusterer() }
                factory { (appId: String) -> EventsSender(appId) { "${EngageApi(app).baseUrl()}/streamfully/v1/events" } }
                factory { (syncWithServer: Boolean) -> NtpTimer(syncWithServer) }
            })
        }.koin
    }
}

/** A class that takes its parts from StreamFully's container. */
interface SdkKoinComponent : KoinComponent {
    override fun getKoin(): Koin = SdkInitializer.koin
}

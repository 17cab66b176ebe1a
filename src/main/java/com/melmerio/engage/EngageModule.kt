/*
 * Declares the SDK's object graph for its own Koin container. Each get() resolves a constructor
 * argument by type, in parameter order, from these definitions. A single is built lazily on first
 * use and then shared for the container's life; the factory and viewModel entries are the
 * exceptions. The Application is captured once and passed wherever a Context is needed.
 */
package com.melmerio.engage

import android.app.Application
import com.melmerio.logstreamer.SFTimber
import com.melmerio.logstreamer.di.implementation.LogTree
import com.melmerio.sdk.advertising.AdActivityViewModel
import com.melmerio.sdk.internal.utils.EngageLifecycleObserver
import com.melmerio.sdk.optout.PendingOptOutResolver
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** What the SDK's classes take from KoinHolder. */
internal fun engageModule(app: Application) = module {
    single { SFTimber().apply { plant(LogTree()) } }
    // Anyone asking for Logger gets LoggerImpl, built on the single SFTimber above with its
    // LogTree planted.
    single<Logger> { LoggerImpl(get()) }
    single { EngageApi(app) }
    single { ConfigurationStore() }
    single { RemoteConfigurationUseCase(app, get(), get(), get()) }
    single { HeartBeatStorage() }
    single { HeartBeatApi(get()) }
    single { InstallationStorage() }
    // Binds the interface to the very same InstallationStorage instance, so both types resolve to
    // one object.
    single<InstallationStore> { get<InstallationStorage>() }
    single { InstallationCreator(app, get(), get(), get()) }
    single { AppInfo(get()) }
    single<NotificationTracker> { TrackingEventBuilder(get(), get()) }
    single { LocationStore(app) }
    single { OptinStateComponents(get(), get()) }
    // The preferences are passed as a lambda, so they are looked up when the tracking layer uses
    // them, not when the graph is built.
    single { TrackingLayer(get(), TrackingLayerRepository(TrackingLayerDataSource(TrackingLayerPreferences { SdkBootstrap.preferences() }))) }
    single { SessionStreamer(app, get(), get(), get(), get()) }
    single { WorkScheduler(app) }
    single { MessageHandler(app, get()) }
    single { PushRecoveryHandler(get()) }
    single { FeatureSettings(get()) }
    single { UpdateHandler(get(), get()) }
    single { DeviceNetworkInfoRepository(get(), get()) }
    single { WebViewHolder() }
    single { EventsListenerHolder() }
    single { AdEventsTracker(get()) }
    single { AdFormCommunicator(app, get(), get()) }
    single { AdLoader(app, get(), get(), get()) }
    // factory: each get() builds a new OmSdkAdapter, so every ad gets its own session slot.
    factory { OmSdkAdapter(get()) }
    // Scoped to the owning ViewModelStoreOwner, so the same view model survives configuration
    // changes of that owner.
    viewModel { AdActivityViewModel(get(), get(), get()) }
    single<ApplicationPermissionHandler> { ApplicationPermissionHandlerImpl(app) }
    single { GlobalEngageRepository() }
    single { AppBackgroundForegroundRepository() }
    single { ProximitySdk(get()) }
    single { LocationSdk(LocationSdkImpl(get())) }
    single { PendingOptOutRepository() }
    single { InstallationUpdateHandler(get(), get()) }
    single { PendingOptOutResolver(get(), get(), get()) }
    single { EngageLifecycleObserver(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}

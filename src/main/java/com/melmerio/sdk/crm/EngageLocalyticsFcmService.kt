/*
 * Forwards incoming push messages and refreshed tokens to the injected MessageHandler. The SDK is
 * initialized before each call so that the lazy injection can resolve.
 */
package com.melmerio.sdk.crm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.MessageHandler
import com.melmerio.engage.SdkBootstrap
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EngageLocalyticsFcmService : FirebaseMessagingService(), KoinComponent {

    private val messageHandler: MessageHandler by inject()

    override fun getKoin(): Koin = KoinHolder.getKoin()

    override fun onMessageReceived(message: RemoteMessage) {
        // This must come before the first access of messageHandler, whose lazy injection reads
        // KoinHolder's container.
        SdkBootstrap.initialize(applicationContext)
        messageHandler.handleMessage(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SdkBootstrap.initialize(applicationContext)
        messageHandler.handleNewToken(token)
    }
}

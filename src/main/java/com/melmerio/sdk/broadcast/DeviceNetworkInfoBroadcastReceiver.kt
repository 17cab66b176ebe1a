/*
 * Takes device network info sent as a JSON string extra, turns it into the model type through its
 * DTO, and saves it in the repository. The SDK is initialized before the repository and logger are
 * fetched from KoinHolder's container.
 */
package com.melmerio.sdk.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.melmerio.engage.DeviceNetworkInfoRepository
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.Logger
import com.melmerio.engage.SdkBootstrap
import com.melmerio.sdk.model.DeviceNetworkInfo
import com.melmerio.sdk.networking.device.data.DeviceNetworkInfoDTO
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class DeviceNetworkInfoBroadcastReceiver: BroadcastReceiver(), KoinComponent {

    override fun getKoin(): Koin = KoinHolder.getKoin()

    override fun onReceive(context: Context, intent: Intent) {
        SdkBootstrap.initialize(context)
        val repository = get<DeviceNetworkInfoRepository>()
        val logger = get<Logger>()
        try {
            // This key has to match the extra name used by the sender; when the extra is absent
            // the result is null.
            val jsonString = intent.getStringExtra("network_info_v3")
            logger.debug("received a device network info: $jsonString")
            // Nothing is saved when the extra is missing.
            jsonString?.let { json ->
                val networkInfoDTO = Gson().fromJson(json, DeviceNetworkInfoDTO::class.java)
                repository.save(DeviceNetworkInfo.fromDto(networkInfoDTO))
            }
        } catch (e: Exception) {
            logger.error(e)
        }
    }
}

/*
 * After the device finishes booting, this receiver schedules GeoSpotWorker as unique periodic work
 * so that it keeps running after a restart.
 */
package es.galrobex.android.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import es.galrobex.android.data.geospot.GeoSpotWorker
import es.galrobex.android.presentation.utils.LogUtil
import java.util.concurrent.TimeUnit

class OnBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The receiver ignores every other broadcast, and it also ignores a boot broadcast that
        // arrives without a context, because WorkManager needs a context.
        if(intent?.action == Intent.ACTION_BOOT_COMPLETED && context != null) {
            LogUtil.geoSpot("Service started after device boot")
            // REPLACE cancels any existing "LocationWork" schedule and puts this one in its place.
            // The interval is 15 × 60 × 1000 = 900000 ms, which is 15 minutes and the shortest
            // period WorkManager allows.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "LocationWork",
                ExistingPeriodicWorkPolicy.REPLACE,
                    PeriodicWorkRequest.Builder(GeoSpotWorker::class.java, 15L * 60L * 1000L, TimeUnit.MILLISECONDS)
                            .addTag("GeoSpotWorker")
                            .build()
            )
        }
    }
}

/*
 * Short-lived activity that forwards a notification tap to its landing link and records a viewed
 * event for geo pushes. onCreate bootstraps the SDK so that the Koin lookups in onResume succeed.
 * In onResume, a landing URL matching the web-URL pattern opens the SDK landing activity, while
 * any other link goes to a generic view intent. Tracking runs afterward whether or not a link was
 * present, and only the GEO push type produces an event.
 */
package com.melmerio.sdk.internal.receiver

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.Logger
import com.melmerio.engage.NotificationTracker
import com.melmerio.engage.PushType
import com.melmerio.engage.SdkBootstrap
import com.melmerio.engage.SessionStreamer
import com.melmerio.engage.TrackingEventBuilder
import com.melmerio.sdk.activity.EngagePushLandingActivity
import com.melmerio.sdk.trackinglayer.entity.TLNotificationEventType
import com.melmerio.sdk.trackinglayer.entity.TLVendorType
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Trampoline activity that opens the landing link of a notification
 * and tracks the notification view.
 */
internal class TrampolineReceiverActivity : AppCompatActivity(), KoinComponent {
    override fun getKoin(): Koin = KoinHolder.getKoin()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkBootstrap.initialize(this)
    }

    override fun onResume() {
        super.onResume()

        intent.getStringExtra("sf_landing_url")?.let { link ->
            val pushId = intent.getStringExtra("sf_campaign_id")
            // Web URLs stay inside the SDK's landing screen, tagged as ALT_PROXIMITY; other links
            // are handed to whatever activity resolves ACTION_VIEW for that URI.
            val trampolineIntent = if (Patterns.WEB_URL.matcher(link).matches()) {
                Intent(this, EngagePushLandingActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("sf_landing_url", link)
                    putExtra("sf_push_type", PushType.ALT_PROXIMITY.code)
                }
            } else {
                Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    data = Uri.parse(link)

                    if (pushId != null) {
                        putExtra("pushCampaignId", pushId)
                    }
                    putExtra("pushSource", "engage")
                }
            }
            // A failed launch, for example when no activity handles the URI, is ignored so the
            // activity still finishes.
            try {
                startActivity(trampolineIntent)
            } catch (e: Exception) {
            }
            // finish is called only when a landing URL was present; otherwise the activity stays
            // open.
            finish()
        }

        // Dependencies are wrapped in lazy so only the branch taken resolves them.
        val trackingLazy = lazy { get<SessionStreamer>() }
        val notificationTracker = lazy { get<NotificationTracker>() }
        val logger = lazy { get<Logger>() }
        val pushTypeCode = intent.getIntExtra("sf_push_type", -1)
        // An absent or unrecognised sf_push_type (default -1) maps to UNKNOWN and skips tracking.
        val type = PushType.values().firstOrNull { it.code == pushTypeCode } ?: PushType.UNKNOWN
        when (type) {
            PushType.GEO -> {
                // Missing campaign, region and source extras become empty strings; region name and
                // campaign name stay null when absent.
                val event = (notificationTracker.value as TrackingEventBuilder).buildEvent(
                    eventType = TLNotificationEventType.VIEWED,
                    pushId = (if (intent.hasExtra("sf_campaign_id")) intent.getStringExtra("sf_campaign_id") else null) ?: "",
                    geoId = (if (intent.hasExtra("sf_region_id")) intent.getStringExtra("sf_region_id") else null) ?: "",
                    geoSource = (if (intent.hasExtra("sf_geotrig_source")) intent.getStringExtra("sf_geotrig_source") else null) ?: "",
                    serverMessageId = if (intent.hasExtra("sf_region_name")) intent.getStringExtra("sf_region_name") else null,
                    vendorType = TLVendorType.MELMERIO,
                    pushName = if (intent.hasExtra("sf_campaign_name")) intent.getStringExtra("sf_campaign_name") else null,
                )
                // Tracking using TL
                trackingLazy.value.emit(event)
            }
            else -> {
                logger.value.logError("Event tracking skipped because of invalid PushType")
            }
        }
    }
}

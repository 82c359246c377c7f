/*
 * Follows one bus in the background until it nears a chosen stop, then posts a notification.
 * startBusTracking and stopBusTracking start and stop BusTrackingService through the application
 * Context from Koin. The service reads the plate and the stop point from intent extras, finds the
 * bus's stop nearest that point, and polls the ETA in a coroutine on Dispatchers.IO. One poll runs
 * at a time: a new start cancels the previous job, and onDestroy cancels the whole scope.
 */
package com.dorvevik.bus.presentation.screens

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dorvevik.bus.R
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.util.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.context.GlobalContext

/** The app's Context, from Koin (registered with androidContext). */
private fun appContext(): Context = GlobalContext.get().get()

/**
 * Starts following the bus [plate] in the background towards the stop at [stopLat]/[stopLng]
 * named [stopName]: [BusTrackingService] notifies when the bus is a few minutes away.
 */
fun startBusTracking(plate: String, stopLat: Double, stopLng: Double, stopName: String) {
    val context = appContext()
    // Every call delivers a new intent to onStartCommand, which replaces any tracking already
    // running.
    context.startService(
        Intent(context, BusTrackingService::class.java)
            .putExtra(BusTrackingService.EXTRA_PLATE, plate)
            .putExtra(BusTrackingService.EXTRA_LAT, stopLat)
            .putExtra(BusTrackingService.EXTRA_LNG, stopLng)
            .putExtra(BusTrackingService.EXTRA_STOP_NAME, stopName),
    )
}

/** Stops the background following started by [startBusTracking]. */
fun stopBusTracking() {
    val context = appContext()
    context.stopService(Intent(context, BusTrackingService::class.java))
}

/**
 * Background (not foreground) service that polls the bus's ETA to the stop every 30 s and posts
 * one notification (channel "tracking") once it is [ALERT_MINUTES] minutes or less, then stops.
 * A new start replaces the bus and stop being followed.
 */
class BusTrackingService : Service() {
    private val buses: BusRepository by inject()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val plate = intent?.getStringExtra(EXTRA_PLATE)
        // A missing or blank plate ends this start at once; START_NOT_STICKY keeps the system from
        // restarting the service for it.
        if (plate.isNullOrBlank()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // Missing coordinates default to 0.0, and the nearest-stop search then measures from that
        // point.
        val lat = intent.getDoubleExtra(EXTRA_LAT, 0.0)
        val lng = intent.getDoubleExtra(EXTRA_LNG, 0.0)
        val stopName = intent.getStringExtra(EXTRA_STOP_NAME).orEmpty()
        // The old job is cancelled before the launch, so only the newest bus and stop are polled.
        job?.cancel()
        job = scope.launch {
            track(plate, lat, lng, stopName)
            // stopSelf(startId) stops the service only if this is still the latest start. A job
            // cancelled by a newer start never gets here, because cancellation ends track with an
            // exception.
            stopSelf(startId)
        }
        // If the process is killed, the system restarts the service with the same intent, so
        // polling resumes for the same bus and stop.
        return START_REDELIVER_INTENT
    }

    /** Polls until the ETA reaches the alert, then notifies. The stop is the bus's nearest to the given point. */
    private suspend fun track(plate: String, lat: Double, lng: Double, stopName: String) {
        var stopId: Int? = null
        while (true) {
            // The stop is resolved once per tracking run. If the stops call fails or returns an
            // empty list, the lookup is retried on the next poll.
            if (stopId == null) {
                // Stops are ranked by squared degree distance, with no square root needed to
                // compare. For example, from (0, 0), a stop at (1, 1) scores 2 and one at (0, 2)
                // scores 4, so the first wins.
                stopId = (buses.getBusStops(plate) as? ApiResult.Success)?.data?.data
                    ?.minByOrNull { (it.latitude - lat) * (it.latitude - lat) + (it.longitude - lng) * (it.longitude - lng) }?.id
            }
            // A failed ETA call or an unresolved stop gives no ETA, and the loop simply waits for
            // the next poll.
            val eta = stopId?.let { (buses.getEta(plate, it) as? ApiResult.Success)?.data?.data?.etaMinutes }
            // With ALERT_MINUTES at 3, an ETA of 3 notifies and ends tracking, while 4 waits
            // another 30 s.
            if (eta != null && eta <= ALERT_MINUTES) {
                notifyArrival(eta, stopName)
                return
            }
            delay(POLL_MILLIS)
        }
    }

    /** Posts "Tu bus llega en N min a <stop>"; tapping it opens the app. */
    private fun notifyArrival(eta: Int, stopName: String) {
        // Without a NotificationManager nothing is posted, but track still returns and the service
        // stops.
        val manager = getSystemService(NotificationManager::class.java) ?: return
        // Channels exist from Android 8. Creating the same id again on later alerts keeps the
        // channel's original importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Seguimiento del bus", NotificationManager.IMPORTANCE_HIGH))
        }
        // This is null when the package has no launcher activity, and the notification then has no
        // tap action.
        val open = packageManager.getLaunchIntentForPackage(packageName)?.let {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
            // each alert.
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.mipmap.ic_notification)
            .setContentTitle("Tu bus está por llegar")
            .setContentText("Tu bus llega en $eta min a $stopName")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        // A fixed id means a later alert replaces the earlier notification instead of adding a
        // second one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        // Cancels any running poll, so stopping the service also ends tracking.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The extra keys are shared by startBusTracking and onStartCommand; renaming one on only
         * one side loses that value.
         */
        const val EXTRA_PLATE = "plate"
        const val EXTRA_LAT = "stop_lat"
        const val EXTRA_LNG = "stop_lng"
        const val EXTRA_STOP_NAME = "stop_name"
        const val CHANNEL = "tracking"
        const val ALERT_MINUTES = 3
        private const val POLL_MILLIS = 30_000L
        private const val NOTIFICATION_ID = 1001
    }
}

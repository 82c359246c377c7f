/*
 * Tests following a bus toward a stop. The first test saves tracking before launch, so the splash
 * resumes it; it then drives the permission and battery prompts and advances the main looper so
 * polling runs through a server outage and the bus's arrival. The second starts the background
 * service through startBusTracking, builds it from the captured intent and waits for its
 * notification. The last test checks the route screen's occupancy.
 */
package com.dorvevik.bus

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.dorvevik.bus.StubBackend.Companion.PASSENGER
import com.dorvevik.bus.StubBackend.Companion.PASSENGER_PASSWORD
import com.dorvevik.bus.data.api.serverOverride
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.presentation.screens.BusTrackingService
import com.dorvevik.bus.presentation.screens.startBusTracking
import com.dorvevik.bus.util.AppSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waiting for the bus (resumed from the splash), its background alert, and the bus route screen. */
class TrackingJobsTest : AppTest() {
    /**
     * Stop 3, with the coordinates the bus is later moved to.
     */
    private val megamall = StopDto(3, "Megamall", "Cra. 33 #29-15", 7.1243, -73.1128)

    private fun trackMegamallOnBuc101() {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        // Saved tracking is what makes the splash resume the tracking screen.
        backend.get<AppSettings>().saveTracking("BUC-101", megamall)
    }

    @Test
    fun trackingResumesFromTheSplashFollowsTheBusAndCancels() {
        trackMegamallOnBuc101()
        launch()
        waitFor("Siguiendo bus")
        waitFor("Avisarte cuando llegue")
        tap("Permitir")
        activity!!.onActivity {
            // Robolectric records the request, and the only permission asked must be
            // POST_NOTIFICATIONS.
            val asked = shadowOf(it).lastRequestedPermission.requestedPermissions.toList()
            assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), asked)
        }
        tap("Entendido")
        assertTrue(backend.get<AppSettings>().batteryPromptShown)
        waitFor("Llega en")
        // With the server down the last ETA stays; the bus then reaches the stop and shows arriving.
        val online = serverOverride
        serverOverride = "http://127.0.0.1:9/api/v1"
        // Runs 6 seconds of queued main-thread work so polls fail while the last ETA stays on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitFor("Llega en")
        serverOverride = online
        // Putting the bus exactly on the stop makes the next poll report it as arriving.
        backend.server.setBusPosition("BUC-101", megamall.latitude, megamall.longitude)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitFor("¡Tu bus está llegando!")
        tap("Volver")
        waitFor("Inicio")
        // Going back ends tracking and clears the saved state.
        assertFalse(backend.get<AppSettings>().hasActiveTracking())
    }

    @Test
    fun backgroundTrackingNotifiesWhenTheBusIsClose() {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        // Places the bus a fraction of a degree from Megamall, so the service's check finds it
        // close.
        backend.server.setBusPosition("BUC-101", 7.1230, -73.1150)
        startBusTracking("BUC-101", megamall.latitude, megamall.longitude, megamall.name)
        // Robolectric captures the started service intent instead of running the service, so the
        // test builds it by hand.
        val started = shadowOf(backend.get<Context>() as android.app.Application).nextStartedService
        assertEquals(BusTrackingService::class.java.name, started.component!!.className)
        // Flags 0 and start id 1 deliver the captured intent as the first start.
        val service = Robolectric.buildService(BusTrackingService::class.java, started).create().startCommand(0, 1)
        val notifications = shadowOf(backend.get<Context>().getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // "android.text" is the notification's body text extra; single() requires exactly one
        // notification.
        val text = notifications.allNotifications.single().extras.getString("android.text").orEmpty()
        assertTrue(text, text.startsWith("Tu bus llega en") && text.endsWith("Megamall"))
        // Destroying the service stops its tracking work before the backend shuts down.
        service.destroy()
    }

    @Test
    fun busRouteShowsItsOccupancy() {
        launchSignedIn(PASSENGER, PASSENGER_PASSWORD)
        // A request on bus 2, made after launch, gives the route screen occupancy to show.
        runBlocking { backend.get<RequestRepository>().createRequest(2, 5) }
        tap("Buseta San Pío")
        tap("Ver recorrido")
        waitFor("Recorrido")
        waitFor("Ocupación: 33%")
    }
}

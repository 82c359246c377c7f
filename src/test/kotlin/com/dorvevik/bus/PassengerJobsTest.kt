/*
 * UI tests for the passenger: home with stops and buses, the bus sheet, requesting a stop
 * (including a full bus), and the searchable stops list with pull-to-refresh and retry. Also
 * covers marking a favourite stop and its sync to the server. Each test signs in before launch and
 * opens a bus by tapping its route name. Results are checked both on screen and in the
 * repositories and settings, and serverOverride is switched to force network errors.
 */
package com.dorvevik.bus

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.dorvevik.bus.StubBackend.Companion.PASSENGER
import com.dorvevik.bus.StubBackend.Companion.PASSENGER_PASSWORD
import com.dorvevik.bus.data.api.FavoritesApi
import com.dorvevik.bus.data.api.serverOverride
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Home, stop request, stops list and favourite stops, as a passenger. */
class PassengerJobsTest : AppTest() {
    /**
     * Launches as the signed-in passenger and taps the bus's route name on home.
     */
    private fun openBus(name: String) {
        launchSignedIn(PASSENGER, PASSENGER_PASSWORD)
        tap(name)
    }

    @Test
    fun homeShowsStopsAndBusesAndABusSheet() {
        launchSignedIn(PASSENGER, PASSENGER_PASSWORD)
        waitFor("Parada Parque Santander")
        waitFor("Bus BUC-202")
        tap("Bus BUC-101")
        waitFor("Pedir parada")
        waitFor("Parque García Rovira")
    }

    @Test
    fun confirmedStopCreatesTheRequestAndReturns() {
        openBus("Ruta Centro - Cabecera")
        tap("Pedir parada")
        tap("Megamall")
        tap("Confirmar parada")
        waitFor("Inicio")
        // The confirmed request is for bus 1 and stop 3.
        assertEquals(1 to 3, backend.get<RequestRepository>().getActiveRequest().let { it.second to it.third })
        // Confirming also stores the plate to follow, which the tracking screen resumes from.
        assertEquals("BUC-101", backend.get<AppSettings>().trackingPlate)
    }

    @Test
    fun fullBusShowsTheFullDialog() {
        // The bus is marked full before launch, so the request made through the UI gets the 409
        // dialog.
        backend.server.setBusFull("BUC-202", true)
        openBus("Buseta San Pío")
        tap("Pedir parada")
        tap("Parada Parque San Pío")
        tap("Confirmar parada")
        waitFor("El bus está lleno")
        tap("Aceptar")
        waitFor("Inicio")
        // -1 means no active request was stored.
        assertEquals(-1, backend.get<RequestRepository>().getActiveRequest().second)
    }

    @Test
    fun stopsListSearchesRefreshesAndRetriesAfterAnError() {
        openBus("Ruta Centro - Cabecera")
        tap("Ver paradas")
        waitFor("Megamall")
        waitFor("Ruta Centro - Cabecera")
        ui.onNodeWithText("Buscar parada").performTextInput("P03")
        // The query "P03" must hide Parque Santander and leave Megamall listed once.
        waitUntil { ui.onAllNodesWithText("Parque Santander").fetchSemanticsNodes().isEmpty() }
        ui.onAllNodesWithText("Megamall").assertCountEquals(1)
        // Pulled down while the server is unreachable: the error offers a retry.
        val online = serverOverride
        serverOverride = "http://127.0.0.1:9/api/v1"
        // A downward swipe from near the top starts pull-to-refresh while the server is
        // unreachable.
        ui.onRoot().performTouchInput { swipeDown(startY = 200f, endY = 800f) }
        waitFor("Reintentar")
        // The server is restored before the tap, so the retry succeeds.
        serverOverride = online
        tap("Reintentar")
        waitFor("Megamall")
    }

    @Test
    fun heartKeepsTheFavouriteAndSyncsIt() {
        openBus("Buseta San Pío")
        tap("Ver paradas")
        waitFor("Parque San Pío")
        // Taps the first heart in the list.
        ui.onAllNodes(hasContentDescription("Agregar a favoritas"))[0].performClick()
        waitFor("Quitar de favoritas")
        // single() fails unless exactly one stop is now a favourite.
        val id = backend.get<FavoritesRepository>().ids.value.single()
        // Polls the server until the background sync has sent that favourite.
        waitUntil { runBlocking { (backend.get<FavoritesApi>().list() as ApiResult.Success).data.data!!.map { it.id } == listOf(id) } }
        // The local favourites persist as a raw string of ids, here the single id.
        assertEquals(id.toString(), backend.get<AppSettings>().favoriteStopsRaw)
    }
}

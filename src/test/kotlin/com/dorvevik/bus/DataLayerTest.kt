/*
 * Exercises the repositories without any UI, taking them from Koin as the app wires them and
 * pointing them at the stub server. It covers organisation branding and its persistence,
 * favourites with an offline queue, the stop-request lifecycle including a full bus, and wallet
 * payments and QR access checks. The tests swap sessions by calling backend.signIn, and they make
 * the server unreachable by changing serverOverride. All calls run in runBlocking, so each
 * assertion sees the finished result.
 */
package com.dorvevik.bus

import com.dorvevik.bus.StubBackend.Companion.DRIVER
import com.dorvevik.bus.StubBackend.Companion.DRIVER_PASSWORD
import com.dorvevik.bus.StubBackend.Companion.PASSENGER
import com.dorvevik.bus.StubBackend.Companion.PASSENGER_PASSWORD
import com.dorvevik.bus.data.api.FavoritesApi
import com.dorvevik.bus.data.api.serverOverride
import com.dorvevik.bus.data.model.QRPayload
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.data.repository.StopRepository
import com.dorvevik.bus.data.repository.WalletRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** The repositories as the app module wires them, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val backend = StubBackend()

    /**
     * Unwraps a success; any other result fails the test with the result's own text.
     */
    private fun <T> ok(result: ApiResult<T>): T = (result as? ApiResult.Success)?.data ?: error("not a success: $result")

    @Test
    fun brandingByCodeIsKeptAndUnknownCodeFails() = runBlocking {
        val brands = backend.get<BrandRepository>()
        // An unknown code comes back as HTTP 404 and stores no organisation.
        val unknown = brands.loadBrand("no-existe", backend.server.baseUrl)
        assertEquals(404, (unknown as ApiResult.HttpError).code)
        assertFalse(brands.hasOrganization)

        // The padded, mixed-case code still resolves to the seeded organisation.
        val brand = ok(brands.loadBrand(" BucaraTransit ", backend.server.baseUrl))
        assertEquals("soporte@bucaratransit.co", brand.supportEmail)
        // A restart reads organisation, branding and server back from the device.
        val again = BrandRepository(backend.get(), backend.get())
        assertTrue(again.hasOrganization)
        assertEquals(brand, again.awaitBrand())
        // The saved server is the base URL with /api/v1 appended.
        assertEquals("${backend.server.baseUrl}/api/v1", backend.get<AppSettings>().serverUrl)
    }

    @Test
    fun favouritesSyncOnlineAndQueueOffline() = runBlocking {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        val favorites = backend.get<FavoritesRepository>()
        val api = backend.get<FavoritesApi>()
        favorites.toggle(3)
        // sync returns true only when it reached the server.
        assertTrue(favorites.sync())
        assertEquals(listOf(3), ok(api.list()).data!!.map { it.id })

        // Offline: the change shows at once and waits in the pending lists.
        val online = serverOverride
        // ServerSocket(0) borrows a free port and use closes it at once, so the URL points at a
        // port where nothing is listening.
        serverOverride = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/v1"
        // Toggling 3 again removes it and toggling 5 adds it, so the local set becomes {5} while
        // the server still has 3.
        favorites.toggle(3)
        favorites.toggle(5)
        assertFalse(favorites.sync())
        assertEquals(setOf(5), favorites.ids.value)
        val settings = backend.get<AppSettings>()
        // Pending adds and removes persist as raw id strings in the settings, so a restart could
        // still send them.
        assertEquals("5", settings.favoritePendingAddsRaw)
        assertEquals("3", settings.favoritePendingRemovesRaw)

        serverOverride = online
        assertTrue(favorites.sync())
        assertEquals(listOf(5), ok(api.list()).data!!.map { it.id })
        // After a successful sync both queues are empty, so their concatenation is "".
        assertEquals("", settings.favoritePendingAddsRaw + settings.favoritePendingRemovesRaw)
    }

    @Test
    fun stopRequestLifecycleAndFullBus() = runBlocking {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        val requests = backend.get<RequestRepository>()
        // Creates a request on bus 1 for stop 3; getActiveRequest then reports it as the triple
        // (request id, bus, stop).
        val created = ok(requests.createRequest(1, 3)).data!!.request!!
        assertEquals(Triple(created.id, 1, 3), requests.getActiveRequest())
        assertEquals(listOf("BUC-101"), ok(requests.getMyRequests()).data.map { it.bus.plate })
        // The new request shows up as one passenger on the bus's occupancy.
        assertEquals(1, ok(backend.get<BusRepository>().getBusOccupancy("BUC-101")).data!!.passengers)

        backend.server.setBusFull("BUC-202", true)
        // A full bus is refused with HTTP 409 and the server's message, and the earlier active
        // request is kept.
        val full = requests.createRequest(2, 5) as ApiResult.HttpError
        assertEquals(409 to "El bus está lleno", full.code to full.message)
        assertEquals(Triple(created.id, 1, 3), requests.getActiveRequest())

        ok(requests.deleteRequest(1))
        // With no active request, all three fields read as -1.
        assertEquals(Triple(-1, -1, -1), requests.getActiveRequest())
        assertTrue(ok(requests.getMyRequests()).data.isEmpty())
    }

    @Test
    fun stopsAndWalletAndQrChecks() = runBlocking {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        assertEquals(5, ok(backend.get<StopRepository>().getStops()).data.size)
        val wallet = backend.get<WalletRepository>()
        val before = ok(wallet.getWallet()).balanceCentavos
        // A mock recharge of 50000 centavos raises the balance by exactly that much.
        assertEquals(before + 50_000, ok(wallet.rechargeMock(50_000)).balanceCentavos)
        val code = ok(wallet.issueQr()).qr

        // The payment has to be charged from the driver's session, so the session is switched
        // before pay.
        backend.signIn(DRIVER, DRIVER_PASSWORD)
        val paid = ok(wallet.pay(code))
        // The passenger's new balance is the recharged balance minus the fare that was charged.
        assertEquals(before + 50_000 - paid.chargedCentavos, paid.passengerBalanceCentavos)
        // A payment code works once; paying it again gets a 404.
        assertEquals(404, (wallet.pay(code) as ApiResult.HttpError).code)

        val requests = backend.get<RequestRepository>()
        assertEquals("valid", ok(requests.validateQr(QRPayload("ACC-BUC-VALIDO"))).status)
        // An access code checks as valid only the first time, while the expired seed code checks
        // as expired.
        assertEquals("invalid", ok(requests.validateQr(QRPayload("ACC-BUC-VALIDO"))).status)
        assertEquals("expired", ok(requests.validateQr(QRPayload("ACC-BUC-VENCIDO"))).status)
    }
}

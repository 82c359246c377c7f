/*
 * UI tests for the driver's jobs and for the profile screen. QR codes are fed in through the
 * scanner manager from Koin, as if the camera had read them, and each result dialog is closed
 * before the next scan. Where the driver must charge a passenger, the passenger's session is used
 * first to issue a code and read the balance; the test then signs in as the driver and checks the
 * balance again as the passenger. Backend state is checked through the repositories.
 */
package com.dorvevik.bus

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dorvevik.bus.StubBackend.Companion.DRIVER
import com.dorvevik.bus.StubBackend.Companion.DRIVER_PASSWORD
import com.dorvevik.bus.StubBackend.Companion.PASSENGER
import com.dorvevik.bus.StubBackend.Companion.PASSENGER_PASSWORD
import com.dorvevik.bus.data.api.serverOverride
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.data.repository.WalletRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import com.dorvevik.bus.util.QRScannerManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** QR access check, QR fare charge and driver mode as a driver; the profile. */
class DriverAndProfileJobsTest : AppTest() {
    /**
     * A non-success result fails the test through the cast.
     */
    private fun <T> ok(result: ApiResult<T>): T = (result as ApiResult.Success).data

    private fun scan(code: String, result: String) {
        // Goes through the same QRScannerManager instance the scanner screen collects from.
        backend.get<QRScannerManager>().deliver(code)
        waitFor(result)
        // Closing the dialog lets the next delivered code open a fresh result.
        tap("Cerrar")
    }

    @Test
    fun scannedAccessCodesAreChecked() {
        launchSignedIn(DRIVER, DRIVER_PASSWORD)
        tap("Escanear QR")
        waitFor("Validar acceso")
        scan("ACC-BUC-VALIDO", "Acceso válido")
        scan("ACC-BUC-VALIDO", "QR inválido")
        scan("ACC-BUC-VENCIDO", "QR vencido")
        // The test relies on nothing answering on port 9 locally, so the check fails as a
        // connection error.
        serverOverride = "http://127.0.0.1:9/api/v1"
        scan("ACC-BUC-VALIDO", "Sin conexión")
    }

    @Test
    fun typedPaymentCodeChargesTheFare() {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        val wallet = backend.get<WalletRepository>()
        val before = runBlocking { ok(wallet.getWallet()).balanceCentavos }
        val code = runBlocking { ok(wallet.issueQr()).qr }
        // Replaces the passenger's saved session with the driver's before the app starts.
        launchSignedIn(DRIVER, DRIVER_PASSWORD)
        tap("Escanear QR")
        tap("Cobrar pasaje")
        ui.onNodeWithText("Código del pasajero").performTextInput(code)
        ui.onNodeWithText("Cobrar").performClick()
        waitFor("Pasaje cobrado")
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        // The charge is 280000 centavos off the balance read before the driver charged it.
        assertEquals(before - 280_000, runBlocking { ok(wallet.getWallet()).balanceCentavos })
    }

    @Test
    fun driverMarksTheStopReachedAndAFullBus() {
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        // A passenger waiting for stop 3 (Megamall) on bus 1, so the driver's stop notice reaches
        // exactly one user.
        runBlocking { ok(backend.get<RequestRepository>().createRequest(1, 3)) }
        launchSignedIn(DRIVER, DRIVER_PASSWORD)
        tap("Modo conductor")
        waitFor("Bus BUC-101")
        tap("Llegué a una parada")
        tap("Megamall")
        waitFor("1 usuarios notificados")
        tap("Marcar lleno")
        waitFor("Lleno")
        // Marking the bus full in the app has to reach the backend's occupancy.
        assertTrue(runBlocking { ok(backend.get<BusRepository>().getBusOccupancy("BUC-101")).data!!.isFull })
    }

    @Test
    fun profileShowsTheUserAndSwitchesTheTheme() {
        launchSignedIn(PASSENGER, PASSENGER_PASSWORD)
        tap("Perfil")
        waitFor("Ana Pérez")
        waitFor(PASSENGER)
        waitFor("soporte@bucaratransit.co")
        waitFor("v1.1.0")
        tap("Oscuro")
        // Choosing "Oscuro" stores the theme as "dark".
        assertEquals("dark", backend.get<AppSettings>().themeModeFlow.value)
    }
}

/*
 * UI tests for the first start and sign-in. They cover entering an organisation code (blank,
 * unknown or valid) pointed at the stub through the advanced server field, a driver login after a
 * wrong password, Google sign-in, and a saved session through logout and changing organisation.
 * Tests that need no organisation call launch directly; the last one stores a session first. The
 * results are checked on screen and in BrandRepository and AppSettings.
 */
package com.dorvevik.bus

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorvevik.bus.StubBackend.Companion.DRIVER
import com.dorvevik.bus.StubBackend.Companion.DRIVER_PASSWORD
import com.dorvevik.bus.StubBackend.Companion.PASSENGER
import com.dorvevik.bus.StubBackend.Companion.PASSENGER_PASSWORD
import com.dorvevik.bus.data.repository.BrandRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Start, organisation code, sign-in and session, from the launcher activity against the stub. */
class StartAndSignInTest : AppTest() {
    /**
     * Opens "Opciones avanzadas" to put the stub's base URL in the server field, so the code is
     * looked up on the stub.
     */
    private fun enterOrganization(code: String) {
        waitFor("Continuar")
        ui.onNodeWithText("Código de organización").performTextInput(code)
        ui.onNodeWithText("Opciones avanzadas").performClick()
        ui.onNodeWithText("Servidor").performTextInput(backend.server.baseUrl)
        ui.onNodeWithText("Continuar").performClick()
    }

    private fun driverLogin(password: String) {
        waitFor("Soy conductor")
        ui.onNodeWithText("Soy conductor").performClick()
        ui.onNodeWithText("Correo electrónico").performTextInput(DRIVER)
        ui.onNodeWithText("Contraseña").performTextInput(password)
        ui.onNodeWithText("Iniciar sesión").performClick()
    }

    @Test
    fun firstStartAsksForTheCodeAndBlankCodeCannotContinue() {
        launch()
        waitFor("Código de organización")
        // Continue stays disabled both with no code and with whitespace only.
        ui.onNodeWithText("Continuar").assertIsNotEnabled()
        ui.onNodeWithText("Código de organización").performTextInput("   ")
        ui.onNodeWithText("Continuar").assertIsNotEnabled()
    }

    @Test
    fun unknownCodeShowsItsError() {
        launch()
        enterOrganization("no-existe")
        waitFor("No encontramos una organización con ese código")
        // The failed code must not be saved as the organisation.
        assertFalse(backend.get<BrandRepository>().hasOrganization)
    }

    @Test
    fun driverSignsInAfterAWrongPassword() {
        launch()
        enterOrganization("bucaratransit")
        driverLogin("equivocada")
        waitFor("Correo o contraseña incorrectos")
        // performTextReplacement overwrites the wrong password instead of appending to it.
        ui.onNodeWithText("Contraseña").performTextReplacement(DRIVER_PASSWORD)
        ui.onNodeWithText("Iniciar sesión").performClick()
        waitFor("Inicio")
    }

    @Test
    fun googleSignInReachesTheMainScreen() {
        launch()
        enterOrganization("bucaratransit")
        waitFor("Continuar con Google")
        // The sign-in manager returns a "test-google:" token for its test account, and the stub
        // accepts it.
        ui.onNodeWithText("Continuar con Google").performClick()
        waitFor("Inicio")
    }

    @Test
    fun savedSessionGoesHomeAndLogoutReturnsToLogin() {
        // A session stored before launch sends the app straight to home.
        backend.signIn(PASSENGER, PASSENGER_PASSWORD)
        launch()
        waitFor("Perfil")
        ui.onNodeWithText("Perfil").performClick()
        waitFor("Cerrar sesión")
        ui.onNodeWithText("Cerrar sesión").performClick()
        // Two nodes now say "Cerrar sesión"; onLast picks the confirmation one.
        ui.onAllNodesWithText("Cerrar sesión").onLast().performClick()
        waitFor("Continuar con Google")
        // "Cambiar organización" forgets the organisation and asks for the code again.
        ui.onNodeWithText("Cambiar organización").performClick()
        waitFor("Código de organización")
        assertFalse(backend.get<BrandRepository>().hasOrganization)
        // Logging out clears the saved session token.
        assertTrue(backend.get<com.dorvevik.bus.util.AppSettings>().sessionToken.isEmpty())
    }
}

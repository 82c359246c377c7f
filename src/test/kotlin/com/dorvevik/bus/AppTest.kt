/*
 * Base class for the UI tests: each test gets a fresh stub backend and an empty Compose rule, then
 * launches MainActivity itself. Helpers wait for text by polling the semantics tree while
 * advancing the Compose clock one frame at a time, and they fail after 15 seconds. Tests that need
 * a user call launchSignedIn, which stores a session before launch so the app opens past sign-in.
 * The activity is closed after each test.
 */
package com.dorvevik.bus

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app started from its launcher activity, phone-sized, against the stub backend. Native
 * graphics: real layout and drawing, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    /**
     * Order 0 makes the backend the outer rule: the stub and Koin are up before the compose rule
     * starts, and they are stopped only after it ends.
     */
    @get:Rule(order = 0)
    val backend = StubBackend()

    @get:Rule(order = 1)
    val ui = createEmptyComposeRule()

    /**
     * Stays null until launch is called, so tests that never launch close nothing.
     */
    var activity: ActivityScenario<MainActivity>? = null
        private set

    fun launch() {
        activity = ActivityScenario.launch(MainActivity::class.java)
    }

    /** A test's activity outlives it unless closed, and the next test would find its screen. */
    @After
    fun closeActivity() {
        activity?.close()
    }

    /** Signs [email] in to the seed's organisation, then starts the app: it opens on the main screen. */
    fun launchSignedIn(email: String, password: String) {
        backend.signIn(email, password)
        launch()
        // "Inicio" showing means the app reached its main screen rather than the code or login
        // screen.
        waitFor("Inicio")
    }

    /** Waits for a node with this text (or content description) and returns it. */
    fun waitFor(text: String): SemanticsNodeInteraction {
        // substring = true lets a short label match longer text, such as "Llega en" inside a full
        // ETA line.
        val matcher = hasText(text, substring = true) or hasContentDescription(text)
        waitUntil { ui.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        return ui.onAllNodes(matcher)[0]
    }

    fun tap(text: String) {
        waitFor(text).performClick()
    }

    /** Lets the app run (frames and animations too) until [condition] holds. */
    fun waitUntil(condition: () -> Boolean) = ui.waitUntil(15_000) {
        ui.mainClock.advanceTimeByFrame()
        condition()
    }
}

/*
 * Launches MainActivity at phone size against the stub backend and, on a first start, waits for
 * the organisation screen's "Continuar" button. It then lets 2 seconds of animation run and writes
 * the root's rendered image as a PNG. The rules are ordered like those in AppTest.
 */
package com.dorvevik.bus

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way Android does (the launcher activity, phone-sized) with the stub backend
 * running, and saves what the screen shows once the splash has settled to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LaunchApp {
    /**
     * Order 0 starts the stub and Koin before the compose rule and stops them after it.
     */
    @get:Rule(order = 0)
    val backend = StubBackend()

    @get:Rule(order = 1)
    val ui = createEmptyComposeRule()

    @Test
    fun launch() {
        ActivityScenario.launch(MainActivity::class.java)
        // "Continuar" belongs to the organisation-code screen, so seeing it means the splash has
        // moved on.
        ui.waitUntil(15_000) { ui.onAllNodesWithText("Continuar").fetchSemanticsNodes().isNotEmpty() }
        ui.mainClock.advanceTimeBy(2_000)
        // The path is relative to the working directory, and mkdirs creates target if it is
        // missing.
        val png = File("target/screen.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality argument 100 has no effect.
        png.outputStream().use { ui.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

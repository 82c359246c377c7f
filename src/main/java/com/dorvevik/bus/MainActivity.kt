/*
 * Draws the whole UI: it reads the branding and the theme mode as state, wraps the navigator in
 * AppTheme, and starts navigation at the splash screen.
 */
package com.dorvevik.bus

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.navigator.Navigator
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.screens.SplashScreen
import com.dorvevik.bus.presentation.theme.AppTheme
import com.dorvevik.bus.util.AppSettings
import org.koin.android.ext.android.inject

/** The launcher activity: the organisation's theme around the app's navigation, from the splash on. */
class MainActivity : ComponentActivity() {
    /**
     * Koin resolves these lazily on first use, so BusApplication must already have started Koin.
     */
    private val settings: AppSettings by inject()
    private val brandRepository: BrandRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Collected as state, so loading or clearing an organisation re-themes the screen at
            // once; brand is null until an organisation is loaded.
            val brand by brandRepository.brand.collectAsState()
            val themeMode by settings.themeModeFlow.collectAsState()
            AppTheme(brand = brand, themeMode = themeMode) {
                Navigator(SplashScreen())
            }
        }
    }
}

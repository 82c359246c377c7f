/*
 * Shows a branded splash that animates in, decides which screen comes next, and animates out
 * before switching screens. At first composition, one effect springs the entry progress. Another
 * sends users without an organization to the code screen, or waits for branding and then asks the
 * auth view model to check the session. The resulting auth event picks home or login, and home may
 * also resume a stored bus tracking session. The entry and exit progress values drive a graphics
 * layer that scales and fades the central column.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.motion.LocalMotion
import com.dorvevik.bus.presentation.motion.auroraBackground
import com.dorvevik.bus.presentation.theme.LocalBrand
import com.dorvevik.bus.presentation.theme.Motion
import com.dorvevik.bus.presentation.theme.Spacing
import com.dorvevik.bus.presentation.viewmodel.AuthEvent
import com.dorvevik.bus.presentation.viewmodel.AuthViewModel
import com.dorvevik.bus.util.AppSettings
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Splash con la marca del cliente.
 * Entrada con spring; salida breve hacia la siguiente pantalla. Si hay sesión activa de
 * tracking, salta directo a la espera del bus.
 */
class SplashScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val authViewModel = koinViewModel<AuthViewModel>()
        val appSettings = koinInject<AppSettings>()
        val repo = koinInject<BrandRepository>()

        val event by authViewModel.event.collectAsState()
        val env = LocalMotion.current

        // With animation off, entry starts at 1 and exit stays 0, so the column is drawn at full
        // size and alpha 1 (1 × (1 − 0)) from the first frame, with no effect needed.
        val entry = remember { Animatable(if (env.animate) 0f else 1f) }
        val exit = remember { Animatable(0f) }

        // Suspends until the 220 ms exit tween finishes, so the navigation call that follows runs
        // only after the content has faded out; with animation off it returns at once.
        suspend fun playExit() {
            if (env.animate) exit.animateTo(1f, tween(220, easing = Motion.easeInOut))
        }

        LaunchedEffect(Unit) {
            if (env.animate) entry.animateTo(1f, spring(0.6f, 200f))
        }

        // Sin organización se pide el código; con ella se espera el branding
        // antes de comprobar la sesión.
        LaunchedEffect(Unit) {
            if (repo.hasOrganization) {
                repo.awaitBrand()
                authViewModel.checkSession()
            } else {
                // replaceAll swaps out the whole stack, so going back from the organization code
                // screen cannot return to the splash.
                playExit(); navigator.replaceAll(OrganizationCodeScreen())
            }
        }

        // Keyed on the event value, so this restarts each time the view model emits a different
        // event. Both handled branches call consumeEvent after navigating, and any other event is
        // ignored.
        LaunchedEffect(event) {
            when (event) {
                is AuthEvent.NavigateToHome -> {
                    playExit(); navigator.replaceAll(MainScreen())
                    // MainScreen becomes the stack root before this check runs, so
                    // WaitingBusScreen is pushed on top of it and back navigation from the waiting
                    // screen lands on home. The stop is rebuilt from the saved settings with
                    // progress fixed at 50.
                    if (appSettings.hasActiveTracking()) {
                        val stop = StopDto(
                            id = appSettings.trackingStopId,
                            name = appSettings.trackingStopName,
                            address = appSettings.trackingStopAddress,
                            latitude = appSettings.trackingStopLat,
                            longitude = appSettings.trackingStopLng,
                            progress = 50
                        )
                        // Tracking is started with the same saved plate and stop coordinates
                        // before the waiting screen is pushed.
                        startBusTracking(
                            plate = appSettings.trackingPlate,
                            stopLat = appSettings.trackingStopLat,
                            stopLng = appSettings.trackingStopLng,
                            stopName = appSettings.trackingStopName
                        )
                        navigator.push(WaitingBusScreen(appSettings.trackingPlate, stop))
                    }
                    authViewModel.consumeEvent()
                }
                is AuthEvent.NavigateToLogin -> {
                    playExit(); navigator.replaceAll(LoginScreen())
                    authViewModel.consumeEvent()
                }
                else -> Unit
            }
        }

        val brand = LocalBrand.current

        Box(
            Modifier.fillMaxSize().auroraBackground(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.graphicsLayer {
                    // The entry term grows the scale from 0.80 to 1.00, and the exit term grows it
                    // from 1.00 to 1.14. For example, with entry 1 and exit 0.5, the scale is 1.0
                    // × 1.07 = 1.07 and the alpha is 1 × 0.5 = 0.5, so the content swells slightly
                    // as it fades.
                    val sIn = 0.80f + 0.20f * entry.value
                    val sOut = 1f + 0.14f * exit.value
                    scaleX = sIn * sOut
                    scaleY = sIn * sOut
                    alpha = entry.value * (1f - exit.value)
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The logo only appears once the brand reports hasBrand. It fades in and scales up
                // from 0.86 on top of the column's own entry animation, and it uses no transition
                // when animation is off.
                AnimatedVisibility(
                    visible = brand.hasBrand,
                    enter = if (env.animate)
                        fadeIn(tween(220)) + scaleIn(
                            spring(0.6f, 200f), initialScale = 0.86f
                        ) else EnterTransition.None,
                    exit = if (env.animate) fadeOut(tween(120)) else ExitTransition.None
                ) {
                    BrandHero(logoSize = 120.dp, spacing = Spacing.lg)
                }
                // Indicador de vida siempre visible: el splash nunca queda mudo.
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.5.dp
                )
            }
        }
    }
}

/*
 * Shows the tracking screen for one bus plate heading to one stop, built as a Voyager screen whose
 * `Content` pulls its state from `WaitingBusViewModel` and `AppSettings` through Koin. A one-time
 * effect starts tracking, reveals the bottom card and may open the battery dialog. The view
 * model's flows then drive the map, the arrival label, the celebration and the card. A
 * notifications rationale opens when permission is missing. Leaving through the top bar clears
 * saved tracking, stops the tracking service and pops the screen, in that order.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.domain.brand.MascotPose
import com.dorvevik.bus.presentation.components.AppTopBar
import com.dorvevik.bus.presentation.components.CelebrationOverlay
import com.dorvevik.bus.presentation.map.BusMapState
import com.dorvevik.bus.presentation.map.MapViewComposable
import com.dorvevik.bus.presentation.permissions.AppPermission
import com.dorvevik.bus.presentation.permissions.PermissionRationaleDialog
import com.dorvevik.bus.presentation.permissions.rememberPermissionState
import com.dorvevik.bus.presentation.theme.AppShape
import com.dorvevik.bus.presentation.theme.Motion
import com.dorvevik.bus.presentation.theme.LocalBrand
import com.dorvevik.bus.presentation.viewmodel.WaitingBusViewModel
import com.dorvevik.bus.util.AppSettings
import com.dorvevik.bus.util.LatLng
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Pantalla "siguiendo un bus".
 *
 * Muestra el mapa con tu parada y el bus, la confirmación de llegada
 * y un botón para dejar de seguir.
 *
 * @param plate Placa del bus a seguir.
 * @param stop  Tu parada de destino.
 */
data class WaitingBusScreen(
    val plate: String,
    val stop: StopDto,
) : Screen {

    @Composable
    override fun Content() {
        // `currentOrThrow` throws if no Voyager navigator is in the composition; the screen needs
        // it so cancelling can pop itself.
        val navigator = LocalNavigator.currentOrThrow
        // Each view model flow below is collected into Compose state, so every new emission
        // recomposes the screen.
        val viewModel = koinViewModel<WaitingBusViewModel>()

        val settings: AppSettings = koinInject()

        // `bus` can be null before the first position arrives; the title then falls back to
        // `plate`, and the map gets an empty bus list.
        val bus by viewModel.bus.collectAsState()
        val eta by viewModel.etaMinutes.collectAsState()
        val distance by viewModel.distanceMeters.collectAsState()
        val isArriving by viewModel.isArriving.collectAsState()
        val routePath by viewModel.routePath.collectAsState()
        // Starts false so the bottom card plays its slide-in only after the start effect sets it
        // true.
        var isVisible by remember { mutableStateOf(false) }
        var showBatteryDialog by remember { mutableStateOf(false) }
        val alertMinutes by viewModel.alertMinutes.collectAsState()
        val alertFired by viewModel.alertFired.collectAsState()
        val haptics = LocalHapticFeedback.current
        val brand = LocalBrand.current

        // El bus se acercó a tu parada: confirmar con una vibración.
        LaunchedEffect(alertFired) {
            // The effect restarts only when `alertFired` changes, so there is one long-press
            // vibration per change to true, including when it is already true at first
            // composition.
            if (alertFired) haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        }

        val notificationPermission = rememberPermissionState(AppPermission.Notifications)
        // The initial value is read once from `granted` and kept by `remember`, so a later
        // permission change does not reopen the dialog; the trailing lambda closes it.
        var showNotificationRationale by remember { mutableStateOf(!notificationPermission.granted) }
        if (showNotificationRationale) {
            PermissionRationaleDialog(
                "Avisarte cuando llegue",
                "Necesitamos permiso para mostrarte una notificación cuando tu bus esté a pocos minutos.",
                notificationPermission,
            ) { showNotificationRationale = false }
        }

        // Cada vez que entrás en zona "Llegando", celebramos.
        var arrivals by remember { mutableStateOf(0) }
        // The effect reruns on each change of `isArriving` and counts only changes to true, so
        // false, true, false, true gives `arrivals` = 2. That count is the `triggerKey` that
        // replays `CelebrationOverlay`.
        LaunchedEffect(isArriving) { if (isArriving) arrivals++ }

        // Arranca el seguimiento, muestra la card y, si hace falta, el aviso de batería.
        LaunchedEffect(Unit) {
            // `LaunchedEffect(Unit)` runs once per entry into the composition, so tracking starts
            // before the card is shown and is not restarted on recomposition.
            viewModel.start(plate, stop)
            isVisible = true
            // The dialog opens only while `batteryPromptShown` is false. Its outside dismiss,
            // "Entendido" and "Ahora no" all set that flag to true, so the prompt appears at most
            // once per saved setting.
            if (!settings.batteryPromptShown) showBatteryDialog = true
        }

        if (showBatteryDialog) {
            AlertDialog(
                onDismissRequest = {
                    settings.batteryPromptShown = true
                    showBatteryDialog = false
                },
                confirmButton = {
                    TextButton(onClick = {
                        settings.batteryPromptShown = true
                        showBatteryDialog = false
                    }) { Text("Entendido") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        settings.batteryPromptShown = true
                        showBatteryDialog = false
                    }) { Text("Ahora no") }
                },
                icon = { Icon(Icons.Default.Warning, contentDescription = null) },
                title = { Text("Seguimiento en segundo plano") },
                text = { Text("Para que el aviso llegue a tiempo, permití que la app funcione sin restricciones de batería.") },
                shape = AppShape.Dialog,
                containerColor = MaterialTheme.colorScheme.surface,
            )
        }

        // Cerrar la sesión y avisarle al servicio para que se apague.
        val cancelTracking = {
            settings.clearTracking()
            stopBusTracking()
            navigator.pop()
        }

        // The top bar's action runs `cancelTracking`: it clears the saved session, then stops the
        // tracking service, then pops. Popping first would leave this composition before the other
        // two steps run. The subtitle is the bus name, or the plate while no bus is known.
        Scaffold(
            topBar = {
                AppTopBar(
                    "Siguiendo bus",
                    { cancelTracking() },
                    bus?.name ?: plate,
                    TopAppBarDefaults.windowInsets,
                )
            },
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
            ) {
                // Mapa real de fondo: anclado en tu parada, con el bus acercándose.
                MapViewComposable(
                    Modifier.fillMaxSize(),
                    null,
                    true,
                    stop,
                    {},
                    bus,
                    {},
                    listOf(stop),
                    bus?.let { listOf(it) } ?: emptyList(),
                    routePath.ifEmpty {
                        // When the view model has no route path, the map draws a straight segment
                        // from the bus to the stop. If there is no bus either, the lambda yields
                        // null, so no path is passed.
                        bus?.let {
                            listOf(
                                LatLng(it.latitude, it.longitude),
                                LatLng(stop.latitude, stop.longitude),
                            )
                        }
                    },
                    if (isArriving) {
                        // Only the followed plate gets the `Arriving` map state, and only while
                        // `isArriving` is true; otherwise an empty map leaves every bus in its
                        // default state.
                        mapOf(plate to BusMapState.Arriving)
                    } else {
                        emptyMap()
                    },
                    LocalBrand.current.busStyle,
                )

                // Celebración al llegar (descansa sobre el mapa).
                CelebrationOverlay(
                    triggerKey = arrivals,
                    pose = MascotPose.Celebrating,
                )

                // Etiqueta grande "Ya llegó" mientras el bus se acerca.
                AnimatedVisibility(
                    visible = isArriving,
                    enter = slideInVertically { -it } + fadeIn(),
                    exit = slideOutVertically { -it } + fadeOut(),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(16.dp),
                ) { ArrivalLabel() }

                // Card flotante abajo: info + botón cancelar.
                AnimatedVisibility(
                    visible = isVisible,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    enter = slideInVertically(
                        initialOffsetY = { it },
                        animationSpec = tween(360, easing = Motion.easeOut),
                    ) + fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The card receives the latest bus, ETA minutes and distance meters on each
                    // emission, together with the brand config read from `LocalBrand`.
                    ArrivalContent(bus = bus, eta = eta, distance = distance, config = brand)
                }
            }
        }
    }
}

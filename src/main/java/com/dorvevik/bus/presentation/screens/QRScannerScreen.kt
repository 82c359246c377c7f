/*
 * Shows the QR scanning screen, which reads its scan state, last result, mode and manual code from
 * a Koin-provided QRScannerViewModel as Compose state. Each new last result triggers a haptic
 * pulse, and a Valid or Charged result also bumps a counter. The Scaffold picks its title from the
 * mode and hands these values to QRScannerScaffoldContent as State holders, with the two counters
 * passed as mutable state.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.presentation.components.AppTopBar
import com.dorvevik.bus.presentation.viewmodel.QRScannerViewModel
import com.dorvevik.bus.presentation.viewmodel.ScanMode
import com.dorvevik.bus.presentation.viewmodel.ScanResult
import org.koin.compose.viewmodel.koinViewModel

class QRScannerScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val viewModel = koinViewModel<QRScannerViewModel>()
        val state by viewModel.state.collectAsState()
        val lastResult by viewModel.lastResult.collectAsState()
        val mode by viewModel.mode.collectAsState()
        val manualCode by viewModel.manualCode.collectAsState()

        // Counters rather than booleans, so every qualifying result produces a new value: two
        // Charged results in a row give 1 then 2, where a flag set to true would stay unchanged.
        val confettiTrigger = remember { mutableStateOf(0) }
        val okTickTrigger = remember { mutableStateOf(0) }
        val haptic = LocalHapticFeedback.current

        // Keyed on lastResult, so the effect runs again only when the result value changes; a null
        // result does nothing.
        LaunchedEffect(lastResult) {
            when (lastResult) {
                is ScanResult.Valid, is ScanResult.Charged -> haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                is ScanResult.Invalid, is ScanResult.Expired, is ScanResult.Error, is ScanResult.Offline -> haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                null -> {}
            }
            // Only Charged increments confetti and only Valid increments okTick; the other result
            // types get just the haptic pulse.
            if (lastResult is ScanResult.Charged) confettiTrigger.value++
            if (lastResult is ScanResult.Valid) okTickTrigger.value++
        }

        // Zero content insets leave system-bar padding out of paddingValues, and onBack is null
        // when the navigator has nothing to pop.
        Scaffold(
            topBar = {
                val title = if (mode == ScanMode.PAY) "Cobro a bordo" else "Escanear QR"
                AppTopBar(
                    title = title,
                    onBack = if (navigator.canPop) ({ navigator.pop() }) else null
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { paddingValues ->
            QRScannerScaffoldContent(
                viewModel = viewModel,
                mode = rememberUpdatedState(mode),
                manualCode = rememberUpdatedState(manualCode),
                scanState = rememberUpdatedState(state),
                confetti = confettiTrigger,
                okTick = okTickTrigger,
                lastResult = rememberUpdatedState(lastResult),
                padding = paddingValues
            )
        }
    }
}

/*
 * Draws the scanner screen's content inside the Scaffold padding. A column holds the mode chips, a
 * hint, the camera preview and, in PAY mode, a manual code row; on top of it sit the validating
 * overlay, two celebration overlays and the sliding result toast. This function writes no state
 * itself: it reads the holders, with the confetti and okTick counters passed as the overlays'
 * trigger keys, and sends every user action to the view model through setMode, onQrScanned,
 * onManualCodeChange, onManualSubmit and dismissResult.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.domain.brand.MascotPose
import com.dorvevik.bus.presentation.components.AppTextField
import com.dorvevik.bus.presentation.components.CelebrationOverlay
import com.dorvevik.bus.presentation.components.PrimaryButton
import com.dorvevik.bus.presentation.theme.AppShape
import com.dorvevik.bus.presentation.theme.Spacing
import com.dorvevik.bus.presentation.viewmodel.QRScannerViewModel
import com.dorvevik.bus.presentation.viewmodel.ScanMode
import com.dorvevik.bus.presentation.viewmodel.ScanResult
import com.dorvevik.bus.presentation.viewmodel.ScanState

/**
 * The state holders are read through .value here, so changes to them recompose this content. mode
 * decides the chip selection, the hint, whether the manual row is shown and the loading text.
 */
@Composable
internal fun QRScannerScaffoldContent(
    padding: PaddingValues,
    viewModel: QRScannerViewModel,
    mode: State<ScanMode>,
    manualCode: State<String>,
    scanState: State<ScanState>,
    confetti: MutableState<Int>,
    okTick: MutableState<Int>,
    lastResult: State<ScanResult?>,
) {
    // Later children of this Box draw on top of earlier ones. The loading overlay, both
    // celebrations and the toast come after the Column so they cover the camera and the form.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        // The column fills the padded Box and has no scroll of its own; it stacks the chip row,
        // the hint, a fixed 320 dp preview and, only in PAY mode, the manual row, centred
        // horizontally.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Mode switch ─────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Selection mirrors mode. Tapping the chip that is already selected calls setMode
                // again with the same value.
                FilterChip(
                    selected = mode.value == ScanMode.ACCESS,
                    onClick  = { viewModel.setMode(ScanMode.ACCESS) },
                    label    = {
                        ChipLabel(
                            text = "Validar acceso",
                            pose = MascotPose.Ok,
                            sizeDp = 22,
                        )
                    },
                )
                // The two chips test different ScanMode values, so at most one is selected at a
                // time; tapping PAY while in ACCESS calls setMode(ScanMode.PAY), and the chip
                // changes only when mode does.
                FilterChip(
                    selected = mode.value == ScanMode.PAY,
                    onClick  = { viewModel.setMode(ScanMode.PAY) },
                    label    = {
                        ChipLabel(
                            text = "Cobrar pasaje",
                            pose = MascotPose.Pointing,
                            sizeDp = 22,
                        )
                    },
                )
            }

            // The hint uses the same mode test as the manual row: only PAY shows the payment
            // wording and the manual field, and any other mode gets the access text.
            Text(
                text = if (mode.value == ScanMode.PAY)
                    "Escanea el QR de pago del pasajero, o digita su código manualmente"
                else
                    "Escanea el código QR del pasajero para validar su acceso",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp),
                textAlign = TextAlign.Center,
            )

            // ── Camera preview ──────────────────────────────────────────
            QRScannerView(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(320.dp),
                onQrScanned = viewModel::onQrScanned,
            )

            // ── Manual entry (fallback del cobro) ───────────────────────
            if (mode.value == ScanMode.PAY) {
                // Shown only in PAY mode. The text comes from manualCode, so switching to ACCESS
                // hides the field without clearing what was typed.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the field whatever width is left after the 8.dp spacer and
                    // the fixed 112.dp button.
                    AppTextField(
                        value = manualCode.value,
                        onValueChange = viewModel::onManualCodeChange,
                        label = "Código del pasajero",
                        modifier = Modifier.weight(1f),
                    )
                    // The button passes no code: onManualSubmit is referenced as a no-argument
                    // function, so what it submits is whatever the view model holds, which the
                    // field updates through onManualCodeChange.
                    Spacer(modifier = Modifier.width(8.dp))
                    // Enabled only for a code that isn't blank or whitespace-only and while no
                    // validation is running, so a second charge can't be submitted until the first
                    // one settles.
                    PrimaryButton(
                        text = "Cobrar",
                        onClick = viewModel::onManualSubmit,
                        enabled = manualCode.value.isNotBlank() && scanState.value !is ScanState.Validating,
                        modifier = Modifier.width(112.dp),
                    )
                }
            }
        }

        // ── Overlay de carga ────────────────────────────────────────────
        if (scanState.value is ScanState.Validating) {
            // Centered inside the padded Box. The 32.dp side padding keeps the card clear of the
            // screen edges.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(horizontal = 32.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The card uses the inverse surface colours, so it stands out against the screen
                // behind it; its column pads with Spacing.lg and puts Spacing.xs between the
                // mascot and the text.
                Surface(
                    shape = AppShape.Card,
                    color = MaterialTheme.colorScheme.inverseSurface,
                    modifier = Modifier.semantics {
                        // A polite live region lets screen readers announce the loading text when
                        // it appears, without cutting off speech already in progress.
                        liveRegion = LiveRegionMode.Polite
                    },
                ) {
                    Column(
                        modifier = Modifier.padding(Spacing.lg),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // At 76 dp this mascot is larger than the 22 dp chip mascots and the 40 dp
                        // toast mascot; VibraMascot clears its semantics, so the live region
                        // announces only the text.
                        VibraMascot(pose = MascotPose.Reading, sizeDp = 76)
                        Spacer(modifier = Modifier.height(Spacing.xs))
                        // The label follows the current mode value: payment wording in PAY mode,
                        // code validation otherwise.
                        Text(
                            text = if (mode.value == ScanMode.PAY) "Procesando pago…" else "Validando código…",
                            color = MaterialTheme.colorScheme.inverseOnSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }

        // ── Celebración (confeti) ───────────────────────────────────────
        CelebrationOverlay(triggerKey = confetti.value, pose = MascotPose.Celebrating)

        // ── Tick OK ─────────────────────────────────────────────────────
        CelebrationOverlay(triggerKey = okTick.value, pose = MascotPose.Ok)

        // Toast flotante con el último resultado.
        AnimatedVisibility(
            visible = lastResult.value != null,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = slideInVertically { -it },
            exit = slideOutVertically { -it },
        ) {
            // AnimatedVisibility keeps this content composed while the exit slide runs, and by
            // then lastResult is already null. The check avoids passing null to ResultToast, so
            // the toast body is gone during the slide-out.
            val r = lastResult.value
            // dismissResult is passed as a method reference, so the close button calls it on the
            // same view model each time; the slide-out starts once lastResult becomes null.
            if (r != null) ResultToast(
                result = r,
                onDismiss = viewModel::dismissResult,
            )
        }
    }
}

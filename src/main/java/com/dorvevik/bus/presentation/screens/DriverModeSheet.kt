/*
 * Bottom sheet where a driver reports whether the bus is full and which stop it just reached.
 * DriverModeSheet collects the active plate, stops, occupancy and a short-lived message from
 * DriverModeViewModel, and loads them when it first appears. It swaps its arrival button for a
 * stop picker, controlled by showStopSelector. StopItemContent reports the arrival and closes the
 * picker through that same shared MutableState, and LazyColumnScrollSpacer keeps the last item
 * above the navigation bar.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.presentation.viewmodel.DriverModeViewModel
import com.dorvevik.bus.util.UiState
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/** One stop in the driver's stop picker; a click reports arrival at it and closes the picker. */
@Composable
fun StopItemContent(stop: StopWithPivotDto, viewModel: DriverModeViewModel, activePlate: State<String>, showSelector: MutableState<Boolean>) {
    // The click label includes the plate read at composition, so accessibility services announce
    // which bus is being marked.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "Marcar llegada del bus ${activePlate.value}") {
                // The arrival is reported first, then the picker closes and the sheet returns to
                // its main buttons.
                viewModel.arrivedAt(stop)
                showSelector.value = false
            },
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(stop.name, style = MaterialTheme.typography.titleMedium)
            // Joins the non-blank ref and address with " · ". For example, ref "P3" with a blank
            // address gives "P3"; if both are blank, no second line is drawn.
            listOf(stop.ref, stop.address).filter { it.isNotBlank() }.joinToString(" · ").takeIf { it.isNotEmpty() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Last item of a list in a sheet: room for the navigation bar plus 24 dp, so the last row clears it. */
@Composable
fun LazyColumnScrollSpacer() {
    Spacer(Modifier.navigationBarsPadding().height(24.dp))
}

/**
 * Driver mode, opened from the home panel for drivers: the driver's bus and its occupancy, buttons
 * to mark it full or with room, and the picker of the stop just reached.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DriverModeSheet(onDismiss: () -> Unit) {
    val viewModel = koinViewModel<DriverModeViewModel>()
    // Kept as State rather than delegated, because StopItemContent and DriverModeSheetContent read
    // it themselves.
    val activePlate = viewModel.activePlate.collectAsState()
    val stops by viewModel.stops.collectAsState()
    val occupancy by viewModel.occupancy.collectAsState()
    val message by viewModel.message.collectAsState()
    // This uses plain remember, so whether the picker is open survives recomposition but not a
    // configuration change.
    val showStopSelector = remember { mutableStateOf(false) }

    // Runs once, when the sheet enters composition; "Reintentar" calls load again.
    LaunchedEffect(Unit) { viewModel.load() }
    // A message stays 4 s, then is cleared; a new message restarts the wait.
    LaunchedEffect(message) {
        // A null message starts no timer, so clearing a message does not schedule another clear.
        if (message != null) {
            delay(4_000)
            viewModel.clearMessage()
        }
    }

    // Dismissing clears the message right away instead of waiting for the 4 s timer.
    ModalBottomSheet(
        onDismissRequest = { viewModel.clearMessage(); onDismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // A blank plate shows "—".
            Text("Bus ${activePlate.value.ifBlank { "—" }}", style = MaterialTheme.typography.titleLarge)
            // Copied into a local val so it can be smart-cast after the null check, which a
            // delegated property does not allow.
            val occ = occupancy
            if (occ == null) {
                Text("Ocupación sin datos", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text("${if (occ.isFull) "Lleno" else "Con cupo"} · ${occ.percentage} %", style = MaterialTheme.typography.titleMedium)
                // The percentage is clamped to 0–100 before scaling. For example, 130 draws a full
                // bar and 45 draws 0.45.
                LinearProgressIndicator(progress = { occ.percentage.coerceIn(0, 100) / 100f }, modifier = Modifier.fillMaxWidth())
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button is disabled when the bus is already in that state. With no occupancy
                // data, both stay enabled, since null differs from both true and false.
                Button(onClick = { viewModel.setFull(true) }, enabled = occ?.isFull != true, modifier = Modifier.weight(1f)) { Text("Marcar lleno") }
                OutlinedButton(onClick = { viewModel.setFull(false) }, enabled = occ?.isFull != false, modifier = Modifier.weight(1f)) { Text("Marcar con cupo") }
            }
            message?.let {
                // A polite live region lets screen readers announce the message when it appears,
                // without interrupting.
                Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
            }
            // The arrival button and the picker never show together, and the spacer goes with
            // whichever one is last.
            if (!showStopSelector.value) {
                Button(onClick = { showStopSelector.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Llegué a una parada") }
                LazyColumnScrollSpacer()
            }
        }
        if (showStopSelector.value) {
            // Success hands the stops to DriverModeSheetContent, Error offers a retry, and Loading
            // or any other state shows a spinner.
            when (val s = stops) {
                is UiState.Success -> DriverModeSheetContent(s.data, viewModel, activePlate, showStopSelector)
                is UiState.Error -> Column(Modifier.padding(20.dp)) {
                    Text(s.message, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { viewModel.load() }) { Text("Reintentar") }
                    LazyColumnScrollSpacer()
                }
                else -> Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    LazyColumnScrollSpacer()
                }
            }
        }
    }
}

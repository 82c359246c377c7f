/*
 * Shows a single bus's route on the map, opened from the home bus sheet. Content collects the
 * detail, stops and route flows from StopSelectionViewModel and asks it to find the bus by plate.
 * It builds BusRouteMapContent only once the view model's detail matches this plate; until then it
 * shows a spinner, or the stops error. A separate loop polls occupancy through the repository
 * every 30 s, and a card is overlaid at the bottom once a value exists.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.presentation.components.AppTopBar
import com.dorvevik.bus.presentation.components.BusIllustration
import com.dorvevik.bus.presentation.viewmodel.StopSelectionViewModel
import com.dorvevik.bus.util.UiState
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** The route of the bus [plate] on the map, with its stops and how full it is (refreshed every 30 s). */
data class BusRouteScreen(val plate: String) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val viewModel: StopSelectionViewModel = koinViewModel()
        val repository: BusRepository = koinInject()
        // These are kept as State objects, not unwrapped values, because BusRouteMapContent reads
        // them itself.
        val busDetail = viewModel.busDetail.collectAsState()
        val stopsState = viewModel.stopsState.collectAsState()
        val routePath = viewModel.routePath.collectAsState()
        // The loop is keyed on plate. A new plate cancels it and restarts from null, and the loop
        // also ends when the screen leaves composition, since produceState cancels its coroutine.
        val occupancy = produceState<OccupancyDto?>(null, plate) {
            while (true) {
                loadOccupancy(repository, this@BusRouteScreen)
                delay(30_000)
            }
        }
        // Keyed on plate, so the lookup runs again only when the plate changes, not on every
        // recomposition.
        LaunchedEffect(plate) { viewModel.findBus(plate) }

        Scaffold(topBar = { AppTopBar(title = "Recorrido", onBack = { navigator.pop() }, subtitle = plate) }) { padding ->
            Box(Modifier.fillMaxSize()) {
                // The view model may still hold another bus from an earlier screen: only this one counts.
                val detail = busDetail.value?.takeIf { it.plate == plate }
                if (detail != null) {
                    // The summary is rebuilt only when detail changes. It copies the detail's id,
                    // name, plate, capacity, position and full flag.
                    val summary = remember(detail) {
                        BusSummaryDto(detail.id, detail.name, detail.plate, detail.capacity, detail.latitude, detail.longitude, detail.isFull)
                    }
                    // Stops count only after a successful load; Loading or Error give an empty
                    // list, so the map still shows the bus.
                    val stops = (stopsState.value as? UiState.Success)?.data.orEmpty()
                    // The conversion is remembered per stops list, so recompositions reuse the
                    // same list for the map.
                    val stopDtos = remember(stops) { stops.toStopDtos() }
                    BusRouteMapContent(summary, stopDtos, routePath, busDetail, stopsState)(padding)
                } else {
                    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                        val state = stopsState.value
                        // Before the matching detail arrives, an error in stops replaces the
                        // spinner with its message.
                        if (state is UiState.Error) Text(state.message, color = MaterialTheme.colorScheme.error)
                        else CircularProgressIndicator()
                    }
                }
                // The card is declared after the map in the same Box, so it draws on top. It sits
                // at the bottom, inside the scaffold padding plus another 16 dp.
                occupancy.value?.let { occ ->
                    Surface(
                        modifier = Modifier.align(Alignment.BottomCenter).padding(padding).padding(16.dp),
                        shape = MaterialTheme.shapes.large,
                        tonalElevation = 2.dp,
                        shadowElevation = 6.dp,
                    ) {
                        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            BusIllustration(percentage = occ.percentage.toFloat())
                            Column {
                                Text("Ocupación: ${occ.percentage}%", style = MaterialTheme.typography.titleMedium)
                                Text(
                                    if (occ.isFull) "Bus lleno" else "${occ.passengers} de ${occ.capacity} pasajeros",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

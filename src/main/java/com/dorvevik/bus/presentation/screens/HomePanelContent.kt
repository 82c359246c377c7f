/*
 * Builds the home screen's panel and the selected bus's sheet. homePanelContent reads the profile,
 * the tracking flag and the bus list from its caller's state, then branches on role. Drivers get
 * driver mode and QR scanning; everyone else gets a bus list, where picking a bus writes
 * selectedBus and sets showBusSheet. HomeBusSheet lists that bus's stops and opens the
 * stop-selection, stops-list and route screens, closing itself first. Both functions share the
 * same MutableState holders with their caller, so either side can open or close the sheet.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import com.dorvevik.bus.data.model.BusCatalogItem
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.presentation.viewmodel.ProfileData
import com.dorvevik.bus.util.AppSettings

/**
 * The home panel: a greeting, "Ver mi bus" while a bus is followed, and then the bus list for a
 * passenger or the driver's actions ("Modo conductor", "Escanear QR"). Screens are pushed on
 * [navigator], the root one.
 */
@Composable
fun homePanelContent(
    busList: List<BusSummaryDto>,
    busesError: Boolean,
    routeStops: List<StopDto>,
    settings: AppSettings,
    busesLoading: Boolean,
    profile: State<ProfileData>,
    selectedBus: MutableState<BusSummaryDto?>,
    busStopsLoading: State<Boolean>,
    hasTracking: State<Boolean>,
    navigator: Navigator,
    showBusSheet: MutableState<Boolean>,
) {
    // This flag is local to the panel. The driver sheet is drawn at the end of this function,
    // outside the column, while the flag is true.
    var showDriverSheet by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null or blank full name gives a bare "Hola".
        val name = profile.value.fullName?.takeIf { it.isNotBlank() }
        Text(if (name != null) "Hola, $name" else "Hola", style = MaterialTheme.typography.titleMedium)
        if (hasTracking.value) {
            // The stop is rebuilt from the tracking fields saved in settings. Tracking is started
            // again before the push, which replaces any job the service is already running.
            Button(
                onClick = {
                    val stop = StopDto(
                        id = settings.trackingStopId,
                        name = settings.trackingStopName,
                        address = settings.trackingStopAddress,
                        latitude = settings.trackingStopLat,
                        longitude = settings.trackingStopLng,
                        progress = 50,
                    )
                    // As on the splash: the background alert follows the bus along with the screen.
                    startBusTracking(settings.trackingPlate, stop.latitude, stop.longitude, stop.name)
                    navigator.push(WaitingBusScreen(settings.trackingPlate, stop))
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Ver mi bus") }
        }
        // The role is compared with the exact string "driver"; any other role, including an empty
        // one, gets the passenger view.
        if (profile.value.role == "driver") {
            Button(onClick = { showDriverSheet = true }, modifier = Modifier.fillMaxWidth()) { Text("Modo conductor") }
            OutlinedButton(onClick = { navigator.push(QRScannerScreen()) }, modifier = Modifier.fillMaxWidth()) {
                Text("Escanear QR")
            }
        } else {
            // The spinner and the error text can appear above the list at the same time as it.
            if (busesLoading) CircularProgressIndicator(Modifier.size(24.dp).align(Alignment.CenterHorizontally))
            if (busesError) Text("No se pudieron cargar los buses", color = MaterialTheme.colorScheme.error)
            // The picked bus: how many stops it has; tapping reopens its sheet.
            selectedBus.value?.let { bus ->
                val stopsText = if (busStopsLoading.value) "cargando paradas…" else "${routeStops.size} paradas"
                Text(
                    "${bus.name}: $stopsText",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable { showBusSheet.value = true },
                )
            }
            // Shown only when loading finished without an error and returned no buses.
            if (!busesLoading && !busesError && busList.isEmpty()) Text("No hay buses en servicio")
            // The catalog is rebuilt only when busList changes, so item keys and contents stay
            // stable across recompositions.
            val catalog = remember(busList) { busList.map { BusCatalogItem(it.id, it.name, it.plate, it.capacity) } }
            // The selection is looked up again in busList by id, because a catalog item lacks the
            // position and full flag. An id that is no longer in the list sets null.
            val onSelect: (BusCatalogItem) -> Unit = { item ->
                selectedBus.value = busList.firstOrNull { it.id == item.id }
                showBusSheet.value = true
            }
            // Capped at 260 dp, so the list scrolls inside the panel instead of growing it.
            LazyColumn(Modifier.heightIn(max = 260.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are keyed by bus id through BusItemKey, so they keep their state when the
                // list reorders. Every row gets the same null content type.
                items(catalog.size, key = BusItemKey({ it.id }, catalog), contentType = BusItemDefaultContentType) { index ->
                    val item = catalog[index]
                    Card(onClick = BusItemSelectAction(onSelect, item), modifier = Modifier.fillMaxWidth()) {
                        BusItemContent(item)
                    }
                }
            }
        }
    }
    if (showDriverSheet) DriverModeSheet(onDismiss = { showDriverSheet = false })
}

/**
 * The sheet of the selected [bus]: its name and plate, its stops (a tap selects the stop on the
 * map) and the buttons to request a stop, list its stops or see its route.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeBusSheet(
    bus: BusSummaryDto,
    routeStops: List<StopDto>,
    busStopsLoading: Boolean,
    selectedStop: MutableState<StopDto?>,
    showBusSheet: MutableState<Boolean>,
    navigator: Navigator,
) {
    // Haptics are passed on to the stop tap action built for each row.
    val haptics = LocalHapticFeedback.current
    // Closes the sheet before leaving, so it is not shown again on the way back.
    val open: (Screen) -> Unit = {
        showBusSheet.value = false
        navigator.push(it)
    }
    // Dismissing only clears showBusSheet; selectedBus, owned by the caller, keeps the bus.
    ModalBottomSheet(onDismissRequest = { showBusSheet.value = false }) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(bus.name, style = MaterialTheme.typography.titleLarge)
            Text(bus.plate, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Every button goes through open, so the sheet is closed before the new screen is
            // pushed.
            Button(onClick = { open(StopSelectionScreen(bus.plate)) }, modifier = Modifier.fillMaxWidth()) { Text("Pedir parada") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { open(StopsListScreen(bus.plate)) }, modifier = Modifier.weight(1f)) { Text("Ver paradas") }
                OutlinedButton(onClick = { open(BusRouteScreen(bus.plate)) }, modifier = Modifier.weight(1f)) { Text("Ver recorrido") }
            }
            when {
                // Loading is checked before emptiness, so "Este bus no tiene paradas" appears only
                // once loading has finished.
                busStopsLoading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                routeStops.isEmpty() -> Text("Este bus no tiene paradas")
                else -> LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    // Rows are keyed by stop id, which must be unique within routeStops, because
                    // LazyColumn rejects duplicate keys.
                    items(routeStops, key = { it.id }) { stop ->
                        ListItem(
                            headlineContent = { Text(stop.name) },
                            supportingContent = stop.address.takeIf { it.isNotBlank() }?.let { { Text(it) } },
                            modifier = Modifier.clickable(onClick = stopSelectHapticAction(haptics, stop, selectedStop, showBusSheet)),
                        )
                    }
                }
            }
        }
    }
}

package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.presentation.components.SearchField
import com.dorvevik.bus.presentation.components.matchesQuery
import com.dorvevik.bus.presentation.map.MapViewComposable
import com.dorvevik.bus.presentation.theme.LocalBrand
import com.dorvevik.bus.util.LatLng
import com.dorvevik.bus.util.UiState

/** A route's stops as map stops; progress is each stop's share (0-100) of the route, by position. */
internal fun List<StopWithPivotDto>.toStopDtos(): List<StopDto> = mapIndexed { i, s ->
    StopDto(s.id, s.name, s.address, s.latitude, s.longitude, if (size > 1) i * 100 / (size - 1) else 0)
}

/**
 * Sheet of the stop-selection screen: the chosen stop (heart, "Confirmar parada", "Cambiar"), a
 * search field and the bus's stops filtered by it; tapping a stop calls [onSelect].
 */
@Composable
fun StopBottomSheetContent(
    plate: String,
    listState: LazyListState,
    stopsState: UiState<List<StopWithPivotDto>>,
    query: String,
    onQueryChange: (String) -> Unit,
    selectedStop: StopWithPivotDto?,
    isFavorite: Boolean,
    onToggleFavorite: (StopWithPivotDto) -> Unit,
    isLoading: Boolean,
    onSelect: (StopWithPivotDto) -> Unit,
    onClearSelection: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier,
) {
    Surface(modifier, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), tonalElevation = 2.dp, shadowElevation = 8.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Elegí tu parada · $plate", style = MaterialTheme.typography.titleMedium)
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(selectedStop?.name ?: "Ninguna parada elegida", style = MaterialTheme.typography.titleSmall)
                        selectedStop?.address?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                    if (selectedStop != null) {
                        IconButton(onClick = { onToggleFavorite(selectedStop) }) {
                            Icon(
                                if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                contentDescription = if (isFavorite) "Quitar de favoritas" else "Agregar a favoritas",
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onConfirm, enabled = !isLoading && selectedStop != null, modifier = Modifier.weight(1f)) {
                    if (isLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Confirmar parada")
                }
                OutlinedButton(onClick = onClearSelection, enabled = selectedStop != null) { Text("Cambiar") }
            }
            SearchField(value = query, onValueChange = onQueryChange, placeholder = "Buscar parada", modifier = Modifier.fillMaxWidth())
            when (stopsState) {
                is UiState.Idle, is UiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                is UiState.Error -> Text(stopsState.message, color = MaterialTheme.colorScheme.error)
                is UiState.Success -> {
                    val visible = remember(stopsState.data, query) {
                        stopsState.data.filter { matchesQuery(query, it.name, it.address) }
                    }
                    if (visible.isEmpty()) Text("No hay paradas que coincidan")
                    LazyColumn(Modifier.heightIn(max = 360.dp), state = listState) {
                        items(visible, key = { it.id }) { stop ->
                            val selected = stop.id == selectedStop?.id
                            ListItem(
                                headlineContent = { Text(stop.name) },
                                supportingContent = stop.address.takeIf { it.isNotBlank() }?.let { { Text(it) } },
                                colors = ListItemDefaults.colors(
                                    containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
                                ),
                                modifier = Modifier.clickable { onSelect(stop) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Map of the stop-selection screen: the bus's [stops] and its route ([cameraStops]); a marker tap
 * gives its stop to [onMarkerClick], a tap elsewhere calls [onMapClick]. The button calls
 * [onMyLocationClicked]; [centerOnUser] is drawn as the user's position.
 */
@Composable
fun StopMapView(
    stops: UiState<List<StopWithPivotDto>>,
    selectedStop: StopWithPivotDto?,
    cameraStops: List<LatLng>,
    centerOnUser: LatLng?,
    onMarkerClick: (StopWithPivotDto) -> Unit,
    onMapClick: () -> Unit,
    onMyLocationClicked: () -> Unit,
    modifier: Modifier,
) {
    val source = (stops as? UiState.Success)?.data.orEmpty()
    val mapStops = remember(source) { source.toStopDtos() }
    val mapClick by rememberUpdatedState(onMapClick)
    Box(modifier) {
        // Marker clicks consume the tap, so only taps on the map itself reach this detector.
        MapViewComposable(
            modifier = Modifier.matchParentSize().pointerInput(Unit) { detectTapGestures { mapClick() } },
            userLocation = centerOnUser,
            showStops = true,
            selectedStop = mapStops.firstOrNull { it.id == selectedStop?.id },
            onStopSelected = { picked -> source.firstOrNull { it.id == picked.id }?.let(onMarkerClick) },
            selectedBus = null,
            onBusSelected = {},
            stops = mapStops,
            buses = emptyList(),
            routePath = cameraStops.takeIf { it.isNotEmpty() },
            palette = LocalBrand.current.busStyle,
        )
        SmallFloatingActionButton(onClick = onMyLocationClicked, modifier = Modifier.align(Alignment.TopEnd).padding(12.dp)) {
            Icon(Icons.Filled.MyLocation, contentDescription = "Mi ubicación")
        }
    }
}

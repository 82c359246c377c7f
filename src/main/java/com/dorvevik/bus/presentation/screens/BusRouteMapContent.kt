/*
 * Draws one bus's route on the map, with a loading overlay, as a callable class. BusRouteScreen
 * builds it from a bus summary, the converted stops and three State holders, then invokes it with
 * the Scaffold padding. The map always shows the stops and exactly this one bus, which is also the
 * selected bus. Because the holders are read only inside invoke, changes to the route, detail or
 * stops recompose this content directly.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.dorvevik.bus.data.model.BusDetailDto
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.presentation.map.MapViewComposable
import com.dorvevik.bus.presentation.theme.LocalBrand
import com.dorvevik.bus.util.LatLng
import com.dorvevik.bus.util.UiState

/**
 * Holds State references rather than values, so reading them inside invoke ties recomposition to
 * their changes.
 */
internal class BusRouteMapContent(
    private val busSummary: BusSummaryDto,
    private val stopDtos: List<StopDto>,
    private val routePath: State<List<LatLng>>,
    private val busDetail: State<BusDetailDto?>,
    private val stopsState: State<UiState<List<StopWithPivotDto>>>
) {
    /**
     * A composable operator invoke lets callers use an instance like a function, passing the
     * scaffold padding that insets the whole map area.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Children stack in order, so the spinner declared after the map draws over it.
        Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
    ) {
        // The brand's busStyle is the map's palette. The single summary is passed both as the
        // selection and as the whole bus list, since listOfNotNull on a non-null value gives one
        // item.
        val brand = LocalBrand.current
        // An empty path is passed as null, so the map gets no route at all.
        // Stop and bus taps are ignored on this screen
        MapViewComposable(
            modifier = Modifier.fillMaxSize(),
            userLocation = null,
            showStops = true,
            selectedStop = null,
            onStopSelected = {},
            selectedBus = busSummary,
            onBusSelected = {},
            stops = stopDtos,
            buses = listOfNotNull(busSummary),
            routePath = routePath.value.takeIf { it.isNotEmpty() },
            palette = brand.busStyle
        )
        // A non-null detail or stops leaving Loading (including on error) hides the spinner.
        if (busDetail.value == null && stopsState.value is UiState.Loading) {
            // A full-size centred Box places the spinner in the middle of the map area rather than
            // at its corner.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
        }
    }
    }
}

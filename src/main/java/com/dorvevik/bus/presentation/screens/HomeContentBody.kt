/*
 * Builds the home screen content as a composable lambda that takes the surrounding layout's
 * padding, so callers hand it over as a content slot. State holders are passed in rather than
 * owned here. The map reads their current values and writes stop and bus picks back through its
 * callbacks. The same selectedBus state goes to the panel, so a selection made on the map is
 * visible there too. Bus occupancy styles are recomputed only when the occupancy map value
 * changes, not on every recomposition.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.presentation.components.GlassPanel
import com.dorvevik.bus.presentation.map.MapViewComposable
import com.dorvevik.bus.presentation.map.busStatesFrom
import com.dorvevik.bus.presentation.theme.LocalBrand
import com.dorvevik.bus.presentation.theme.Motion
import com.dorvevik.bus.presentation.viewmodel.ProfileData
import com.dorvevik.bus.util.AppSettings
import com.dorvevik.bus.util.LatLng

/**
 * The home screen body: a full-size map in the background and a glass panel
 * anchored to the bottom that slides in once the screen is first composed.
 */
internal fun homeContentBody(
    stopList: List<StopDto>,
    busList: List<BusSummaryDto>,
    userLocation: State<LatLng?>,
    showStops: MutableState<Boolean>,
    selectedStop: MutableState<StopDto?>,
    selectedBus: MutableState<BusSummaryDto?>,
    occupancyMap: State<Map<String, OccupancyDto>>,
    busesError: Boolean,
    routeStops: List<StopDto>,
    settings: AppSettings,
    busesLoading: Boolean,
    profile: State<ProfileData>,
    navigator: Navigator,
    busStopsLoading: State<Boolean>,
    showBusSheet: MutableState<Boolean>,
    hasTracking: State<Boolean>,
): @Composable (PaddingValues) -> Unit = { padding ->
    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        // Full-size map layer with stops, buses and their occupancy states.
        MapViewComposable(
            modifier = Modifier.fillMaxSize(),
            userLocation = userLocation.value,
            showStops = showStops.value,
            selectedStop = selectedStop.value,
            onStopSelected = { selectedStop.value = it },
            selectedBus = selectedBus.value,
            onBusSelected = { selectedBus.value = it },
            stops = stopList,
            buses = busList,
            busStates = remember(occupancyMap.value) { occupancyMap.value.busStatesFrom() },
            palette = LocalBrand.current.busStyle,
        )

        // Bottom panel, shown after the first composition.
        val panelVisible = remember { mutableStateOf(false) }
        // Because panelVisible starts false, this effect flips it to true only after the first
        // composition, so AnimatedVisibility sees a false-to-true change and plays its enter
        // animation. Starting at true would show the panel with no slide. Plain remember resets
        // when this body leaves composition, so the animation replays on return.
        LaunchedEffect(Unit) { panelVisible.value = true }
        // The slide lambda returns the full height, so the panel starts one panel-height below its
        // spot. For example, a 300px panel rises 300px over 360 ms while fading in. Exit is only a
        // 220 ms fade.
        AnimatedVisibility(
            visible = panelVisible.value,
            modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 16.dp, vertical = 16.dp),
            enter = slideInVertically(tween(360, easing = Motion.easeOut)) { it } + fadeIn(tween(360)),
            exit = fadeOut(tween(220)),
        ) {
            // widthIn before fillMaxWidth fills the available width but caps it at 500dp. A
            // 360dp-wide box with 16dp padding on each side gives 328dp, and a wider one stops at
            // 500dp, centred by BottomCenter. Arguments below are positional, and busStopsLoading
            // and hasTracking share a type, so reordering them would still compile.
            GlassPanel(
                modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth(),
                content = {
                    homePanelContent(
                        busList,
                        busesError,
                        routeStops,
                        settings,
                        busesLoading,
                        profile,
                        selectedBus,
                        busStopsLoading,
                        hasTracking,
                        navigator,
                        showBusSheet,
                    )
                },
            )
        }
    }
}

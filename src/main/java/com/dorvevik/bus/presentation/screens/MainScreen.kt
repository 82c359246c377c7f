package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.data.repository.StopRepository
import com.dorvevik.bus.presentation.viewmodel.ProfileData
import com.dorvevik.bus.presentation.viewmodel.ProfileViewModel
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import com.dorvevik.bus.util.LatLng
import com.dorvevik.bus.util.LocationManager
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The signed-in app: a bottom bar with the "Inicio" and "Perfil" tabs over a nested navigator.
 * Full-screen screens are pushed on the root navigator (the nested one's parent), so they cover
 * the tabs.
 */
class MainScreen : Screen {
    @Composable
    override fun Content() {
        Navigator(HomeScreen()) { tabs ->
            // Zero content insets: the map runs under the status bar and the profile's own top
            // bar takes care of it.
            Scaffold(
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
                bottomBar = {
                    NavigationBar {
                        NavigationBarItem(
                            selected = tabs.lastItem is HomeScreen,
                            onClick = { if (tabs.lastItem !is HomeScreen) tabs.replaceAll(HomeScreen()) },
                            icon = { Icon(Icons.Filled.Home, contentDescription = null) },
                            label = { Text("Inicio") },
                        )
                        NavigationBarItem(
                            selected = tabs.lastItem is ProfileScreen,
                            onClick = { if (tabs.lastItem !is ProfileScreen) tabs.replaceAll(ProfileScreen()) },
                            icon = { Icon(Icons.Filled.Person, contentDescription = null) },
                            label = { Text("Perfil") },
                        )
                    }
                },
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding)) { CurrentScreen() }
            }
        }
    }
}

/**
 * The "Inicio" tab: loads stops, live buses (every 10 s), occupancy, the user's position and the
 * selected bus's stops, and shows them through [homeContentBody] and [HomeBusSheet].
 */
class HomeScreen : Screen {
    @Composable
    override fun Content() {
        val tabs = LocalNavigator.currentOrThrow
        val root = tabs.parent ?: tabs
        val stopRepository: StopRepository = koinInject()
        val busRepository: BusRepository = koinInject()
        val locationManager: LocationManager = koinInject()
        val settings: AppSettings = koinInject()
        val profileViewModel: ProfileViewModel = koinViewModel()
        val profileState = profileViewModel.profile.collectAsState()
        val profile = remember { derivedStateOf { profileState.value ?: ProfileData(null, null) } }

        val stops = remember { mutableStateOf(emptyList<StopDto>()) }
        val buses = remember { mutableStateOf(emptyList<BusSummaryDto>()) }
        val occupancy = remember { mutableStateOf(emptyMap<String, OccupancyDto>()) }
        val busesLoading = remember { mutableStateOf(true) }
        val busesError = remember { mutableStateOf(false) }
        val userLocation = remember { mutableStateOf<LatLng?>(null) }
        val hasTracking = remember { mutableStateOf(settings.hasActiveTracking()) }
        val showStops = remember { mutableStateOf(true) }
        val selectedStop = remember { mutableStateOf<StopDto?>(null) }
        val selectedBus = remember { mutableStateOf<BusSummaryDto?>(null) }
        val showBusSheet = remember { mutableStateOf(false) }
        val routeStops = remember { mutableStateOf(emptyList<StopDto>()) }
        val busStopsLoading = remember { mutableStateOf(false) }

        // Refreshes live data every 10 s while the tab is shown; the stops until they are had.
        LaunchedEffect(Unit) {
            while (true) {
                if (stops.value.isEmpty()) {
                    (stopRepository.getStops() as? ApiResult.Success)?.let { stops.value = it.data.data }
                }
                val live = busRepository.getLiveBuses()
                if (live is ApiResult.Success) buses.value = live.data
                busesError.value = live !is ApiResult.Success
                (busRepository.getOccupancyByPlate() as? ApiResult.Success)?.let { occupancy.value = it.data }
                busesLoading.value = false
                userLocation.value = locationManager.lastLocation()
                hasTracking.value = settings.hasActiveTracking()
                delay(10_000)
            }
        }

        // The stops of the selected bus, reloaded whenever another bus is picked.
        LaunchedEffect(selectedBus.value?.plate) {
            routeStops.value = emptyList()
            val plate = selectedBus.value?.plate ?: return@LaunchedEffect
            busStopsLoading.value = true
            try {
                (busRepository.getBusStops(plate) as? ApiResult.Success)?.let { routeStops.value = it.data.data.toStopDtos() }
            } finally {
                busStopsLoading.value = false
            }
        }

        // A bus picked on the map or in the list opens its sheet.
        LaunchedEffect(selectedBus.value) { if (selectedBus.value != null) showBusSheet.value = true }

        homeContentBody(
            stops.value,
            buses.value,
            userLocation,
            showStops,
            selectedStop,
            selectedBus,
            occupancy,
            busesError.value,
            routeStops.value,
            settings,
            busesLoading.value,
            profile,
            root,
            busStopsLoading,
            showBusSheet,
            hasTracking,
        )(PaddingValues())

        val bus = selectedBus.value
        if (showBusSheet.value && bus != null) {
            HomeBusSheet(bus, routeStops.value, busStopsLoading.value, selectedStop, showBusSheet, root)
        }
    }
}

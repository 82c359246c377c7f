/*
 * Shows the stops of one bus, identified by its plate, as a searchable list with pull-to-refresh
 * and a favorite toggle per stop. On first composition it asks the view model for both the stops
 * and the bus detail. The stops state then picks one of four branches: nothing, a spinner, an
 * error with a retry button, or the list. The search text and the refresh flag live in local
 * remembered state. Favorites are read from a repository state flow, so toggling one redraws the
 * heart without reloading stops.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.presentation.components.AppTopBar
import com.dorvevik.bus.presentation.components.SearchBar
import com.dorvevik.bus.presentation.components.StopListItem
import com.dorvevik.bus.presentation.viewmodel.StopSelectionViewModel
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.util.UiState
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * As a data class, two screens with the same plate compare equal.
 */
data class StopsListScreen(
    val plate: String,
) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager navigator is provided above this composable.
        val nav = LocalNavigator.currentOrThrow
        val vm: StopSelectionViewModel = koinViewModel()
        // Calling collectAsState() with no initial value only compiles for a StateFlow, so
        // stopsState, busDetail and favorites.ids all hold a current value.
        val state by vm.stopsState.collectAsState()
        // Stays null until loadBusDetail delivers a value, so the subtitle falls back to the
        // plate.
        val busState by vm.busDetail.collectAsState() // Observa detalle del BUS

        // Preferences reactivas para que el corazón se active/desactive al instante
        val favorites: FavoritesRepository = koinInject()
        val favoriteIds by favorites.ids.collectAsState()

        // Starts empty, which shows the whole list.
        var search by remember { mutableStateOf("") }
        // Drives both the pull indicator and the LaunchedEffect below.
        var refreshing by remember { mutableStateOf(false) }

        // Cuando refreshing cambia a true, pedimos datos y apagamos el flag después
        LaunchedEffect(refreshing) {
            // The effect restarts on every change of the flag, and the run triggered by setting it
            // back to false does nothing. loadStops is also called from a plain onClick lambda, so
            // it is not a suspend function. The indicator therefore clears after a fixed 900 ms,
            // not when the data arrives.
            if (refreshing) {
                vm.loadStops(plate)
                // Apaga el flag después de una breve demora
                delay(900)
                refreshing = false
            }
        }

        // The Unit key runs this once per entry into composition, not on recompositions.
        LaunchedEffect(Unit) {
            vm.loadStops(plate)
            vm.loadBusDetail(plate)
        }

        // Zero content insets stop the Scaffold from adding system-bar padding, so inner only
        // reflects the top bar.
        Scaffold(
            topBar = {
                AppTopBar(
                    title = "Paradas",
                    onBack = { nav.pop() },
                    subtitle = busState?.name ?: plate,
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { inner ->
            when (val cur = state) {
                is UiState.Idle -> { /* noop */ }
                is UiState.Loading -> {
                    Box(Modifier.padding(inner), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                is UiState.Error -> {
                    // The error message is centred in the full available area.
                    Column(
                        modifier = Modifier.padding(inner).padding(24.dp).fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(cur.message, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(12.dp))
                        // Retry reloads only the stops. The bus detail in the subtitle is not
                        // requested again.
                        Button(onClick = { vm.loadStops(plate) }) { Text("Reintentar") }
                    }
                }
                is UiState.Success -> {
                    val all = cur.data
                    // Recomputed only when the list or the query changes. For example, the query
                    // "cen" keeps a stop named "Centro" and a stop whose ref contains "CEN". A
                    // query of only spaces counts as blank and returns the full list.
                    val filtered = remember(all, search) {
                        if (search.isBlank()) all
                        else all.filter {
                            it.name.contains(search, ignoreCase = true) || it.ref.contains(search, ignoreCase = true)
                        }
                    }

                    // onRefresh only raises the flag, and the LaunchedEffect above performs the
                    // reload.
                    PullToRefreshBox(
                        isRefreshing = refreshing,
                        onRefresh = { refreshing = true },
                        modifier = Modifier
                            .padding(inner)
                            .fillMaxSize(),
                    ) {
                        // Contenido siempre scrollable para permitir el gesto “jalar”
                        // aun si no hay suficientes items

                        LazyColumn(
                            contentPadding = PaddingValues(bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = Modifier.fillMaxSize(),
                        ) {

                            // The search box is the first list item, so it scrolls away with the
                            // stops. Its fixed key keeps its slot stable while the filtered items
                            // change.
                            item(key = "search-box", contentType = "search") {
                                Box(Modifier.fillMaxWidth().padding(16.dp)) {
                                    SearchBar(value = search, onValueChange = { search = it })
                                }
                            }


                            // The same message appears when the route has no stops and when the
                            // query matches none.
                            if (filtered.isEmpty()) {
                                item {
                                    Box(
                                        Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center,
                                    ) {
                                        Text("No hay paradas vinculadas a esta ruta.")
                                    }
                                }
                            } else {


                                // Lista de paradas
                                itemsIndexed(
                                    items = filtered, key = { _, stop -> stop.id },
                                    contentType = { _, _ -> "stop" } // hace el ítem "stop"
                                )
                                { _, stop ->
                                    val isFavorite = stop.id in favoriteIds
                                    // Keying on stop.id keeps the same lambda across
                                    // recompositions caused by favoriteIds changing.
                                    val toggle: () -> Unit = remember(stop.id) {
                                        { favorites.toggle(stop.id) }
                                    }

                                    // isFavorite is recomputed from favoriteIds on every
                                    // recomposition, so the heart follows the repository state.
                                    StopListItem(
                                        stop = stop,
                                        isFavorite = isFavorite,
                                        onToggleFavorite = toggle
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a route's stops according to a loading state held outside this class: a shimmer while
 * loading, an empty-state card with a retry on error or on an empty result, and otherwise a search
 * field above a pull-to-refresh list. The query, refresh flag and favourite IDs are state objects
 * passed in by the caller, so changes made here are shared with it. Retries go back through the
 * view model with the screen's plate.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues

import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.domain.brand.MascotPose
import com.dorvevik.bus.presentation.components.EmptyState
import com.dorvevik.bus.presentation.components.SearchField
import com.dorvevik.bus.presentation.components.ShimmerList
import com.dorvevik.bus.presentation.components.matchesQuery
import com.dorvevik.bus.presentation.viewmodel.StopSelectionViewModel
import com.dorvevik.bus.util.UiState

/** Cuerpo de `StopsListScreen`: muestra las paradas según el estado de carga. */
internal class StopsListScreenBody(
    private val viewModel: StopSelectionViewModel,
    private val screen: StopsListScreen,
    private val stopsState: State<UiState<List<StopWithPivotDto>>>,
    private val query: MutableState<String>,
    private val refreshing: MutableState<Boolean>,
    private val favoriteIds: State<Set<Int>>,
    private val favorites: FavoritesRepository,
) {
    /**
     * Reading the state values inside this composable ties recomposition to them, so a new load
     * result or a keystroke redraws the body.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
      Column(
        modifier = Modifier.fillMaxSize().padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Any UiState variant other than these three falls to the else branch and draws nothing in
        // the column.
        when (val state = stopsState.value) {
          is UiState.Loading -> ShimmerList(rows = 5, rowHeight = 72.dp)
          is UiState.Error ->
            EmptyState(
              title = "No pudimos cargar las paradas",
              subtitle = state.message,
              mascotPose = MascotPose.Sad,
              actionLabel = "Reintentar",
              onAction = { viewModel.loadStops(screen.plate) },
            )
          is UiState.Success -> {
            // An empty success shows its own message instead of a blank list, with the same retry
            // as the error case.
            if (state.data.isEmpty()) {
              EmptyState(
                title = "Sin paradas disponibles",
                subtitle = "No hay paradas registradas para esta ruta",
                actionLabel = "Reintentar",
                onAction = { viewModel.loadStops(screen.plate) },
              )
            } else {
              // The filter runs again only when the data or the query changes, and it always
              // filters the full list rather than the previous result.
              val visible =
                remember(state.data, query.value) {
                  state.data.filter { stop -> matchesQuery(query.value, stop.name, stop.address) }
                }
              // Typing writes straight into the shared query, which recomposes this body and
              // changes the filter key above.
              SearchField(
                value = query.value,
                onValueChange = { query.value = it },
                placeholder = "Buscar parada",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
              )
              // Pulling only sets the shared refreshing flag; the indicator shows while that flag
              // is true.
              PullToRefreshBox(
                isRefreshing = refreshing.value,
                onRefresh = {
                  refreshing.value = true
                },
              ) {
                // Rows come from the filtered list, with the current favourite IDs and the
                // repository handed to the item builder.
                LazyColumn { stopsListItems(visible, favoriteIds.value, favorites) }
              }
            }
          }
          else -> Unit
        }
      }
    }
}

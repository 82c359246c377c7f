package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.presentation.components.StopListItem

/** One [StopListItem] row per stop, keyed by id, with its heart toggling the favourite in [favorites]. */
fun LazyListScope.stopsListItems(stops: List<StopWithPivotDto>, favoriteIds: Set<Int>, favorites: FavoritesRepository) {
    items(stops, key = { it.id }, contentType = { "stop" }) { stop ->
        StopListItem(stop = stop, isFavorite = stop.id in favoriteIds, onToggleFavorite = { favorites.toggle(stop.id) })
    }
}

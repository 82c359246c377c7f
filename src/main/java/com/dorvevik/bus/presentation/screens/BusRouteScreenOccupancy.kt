/*
 * Fetches occupancy for the screen's plate and publishes it as Compose produced state.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.runtime.ProduceStateScope

import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.util.ApiResult

internal suspend fun ProduceStateScope<OccupancyDto?>.loadOccupancy(
    repository: BusRepository,
    screen: BusRouteScreen
) {
    val result = repository.getBusOccupancy(screen.plate)
    // Any non-Success result, or a Success carrying null data, sets the state to null.
    value = if (result is ApiResult.Success) result.data?.data else null
}

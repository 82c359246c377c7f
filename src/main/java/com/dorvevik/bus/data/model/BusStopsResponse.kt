/*
 * Serializable stop list reply; success is required, while a missing data decodes empty.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BusStopsResponse(
    val success: Boolean,
    val data: List<StopWithPivotDto> = emptyList(),
)

/*
 * Serializable route reply; neither field has a default, so both must appear.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BusRouteResponse(
    val success: Boolean,
    val data: DirectionsResponse,
)

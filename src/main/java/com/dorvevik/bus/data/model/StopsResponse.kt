package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Response of GET /stops. */
@Serializable
data class StopsResponse(
    val success: Boolean = false,
    val data: List<StopDto> = emptyList(),
)

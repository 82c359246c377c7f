package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How full a bus is; percentage is 0-100. */
@Serializable
data class OccupancyDto(
    val plate: String,
    @SerialName("is_full") val isFull: Boolean = false,
    val passengers: Int = 0,
    val capacity: Int = 0,
    val percentage: Int = 0,
)

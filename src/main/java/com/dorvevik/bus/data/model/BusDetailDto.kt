package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One bus (GET /buses/{plate}). */
@Serializable
data class BusDetailDto(
    val id: Int,
    val name: String,
    val plate: String,
    val capacity: Int = 0,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    @SerialName("is_full") val isFull: Boolean = false,
)

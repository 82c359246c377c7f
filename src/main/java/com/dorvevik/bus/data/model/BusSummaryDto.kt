package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A bus and its position now (GET /buses/live). */
@Serializable
data class BusSummaryDto(
    val id: Int,
    val name: String,
    val plate: String,
    val capacity: Int = 0,
    val latitude: Double,
    val longitude: Double,
    @SerialName("is_full") val isFull: Boolean = false,
)

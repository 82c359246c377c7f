package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** A stop of one bus's route (GET /buses/{plate}/stops), with its place in the route. */
@Serializable
data class StopWithPivotDto(
    val id: Int,
    val name: String,
    val ref: String = "",
    val address: String = "",
    val latitude: Double,
    val longitude: Double,
    val order: Int = 0,
)

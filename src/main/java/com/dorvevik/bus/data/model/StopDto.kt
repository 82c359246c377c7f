package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/**
 * A stop as GET /stops lists it; progress is the share (0-100) of the route covered up to it.
 * Serializable because a saved navigation stack (WaitingBusScreen) holds one.
 */
@Serializable
data class StopDto(
    val id: Int,
    val name: String,
    val address: String = "",
    val latitude: Double,
    val longitude: Double,
    val progress: Int = 0,
) : java.io.Serializable

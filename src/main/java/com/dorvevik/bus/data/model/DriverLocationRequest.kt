package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/**
 * Driver position and heading.
 */

@Serializable
data class DriverLocationRequest(
    val lat: Double,
    val lng: Double,
    val heading: Int
)

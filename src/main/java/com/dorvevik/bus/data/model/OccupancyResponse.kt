/*
 * Serializable reply wrapper: an absent success field decodes as false and an absent data field
 * decodes as null.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OccupancyResponse(
    val success: Boolean = false,
    val data: OccupancyDto? = null
)

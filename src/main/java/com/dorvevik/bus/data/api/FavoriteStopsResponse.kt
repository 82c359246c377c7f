/*
 * Reply for the favorite-stops list; defaults let missing keys still decode.
 */
package com.dorvevik.bus.data.api

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteStopsResponse(
    val success: Boolean = false,
    val data: List<FavoriteStopDto>? = null,
)

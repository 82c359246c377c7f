/*
 * Serializable bus detail reply; missing fields decode as unsuccessful with null data.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BusDetailResponse(
    val success: Boolean = false,
    val data: BusDetailDto? = null,
)

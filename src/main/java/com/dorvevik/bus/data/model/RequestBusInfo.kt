/*
 * Serializable bus record; decoding fails unless id, name and plate are all present.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestBusInfo(
    val id: Int,
    val name: String,
    val plate: String
)

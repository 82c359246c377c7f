/*
 * Holds a directions reply; absent routes become an empty list, absent status null.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DirectionsResponse(
    val routes: List<Route> = emptyList(),
    val status: String? = null
)

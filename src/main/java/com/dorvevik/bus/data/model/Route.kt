/*
 * Serializable route whose JSON key overview_polyline is read into the overviewPolyline property.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Route(
    @SerialName("overview_polyline")
    val overviewPolyline: Polyline
)

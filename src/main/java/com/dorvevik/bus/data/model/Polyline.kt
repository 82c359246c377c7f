package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** A path in the encoded-polyline format (1e5 precision). */
@Serializable
data class Polyline(
    val points: String = "",
)

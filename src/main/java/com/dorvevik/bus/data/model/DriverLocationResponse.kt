/*
 * Holds a reply with one success flag, false when the field is absent.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DriverLocationResponse(
    val success: Boolean = false
)

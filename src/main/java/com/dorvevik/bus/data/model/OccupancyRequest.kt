/*
 * Serializable request body holding one flag, encoded under the key is_full rather than isFull.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OccupancyRequest(
    @SerialName("is_full") val isFull: Boolean
)

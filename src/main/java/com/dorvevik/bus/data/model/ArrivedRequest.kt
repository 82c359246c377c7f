/*
 * Request body holding one stop id, written under the serialized key stop_id.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArrivedRequest(
    @SerialName("stop_id") val stopId: Int
)

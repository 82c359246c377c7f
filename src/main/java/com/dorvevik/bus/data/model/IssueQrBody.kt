/*
 * Serializable request body carrying an optional bus id as JSON "bus_id".
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether a null busId is sent depends on the Json encodeDefaults setting.
 */
@Serializable
data class IssueQrBody(
    @SerialName("bus_id") val busId: Int? = null
)

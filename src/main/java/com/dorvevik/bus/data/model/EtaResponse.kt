package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Response wrapper of the form `{ success, data }`. */
@Serializable
data class EtaResponse(
    val success: Boolean = false,
    val data: EtaDto? = null,
)

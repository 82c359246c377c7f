package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/**
 * Basic API response
 */
@Serializable
data class BasicResponse(
    val success: Boolean = false,
    val message: String? = null
)

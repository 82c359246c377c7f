/*
 * Response wrapper: a missing success key decodes as false, and a missing data key as null.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ArrivedResponse(
    val success: Boolean = false,
    val data: ArrivedResponseData? = null
)

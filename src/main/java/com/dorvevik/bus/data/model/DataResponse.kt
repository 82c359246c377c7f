package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Response wrapper of the form { success, data, message }. */
@Serializable
data class DataResponse<T>(
    val success: Boolean = false,
    val data: T? = null,
    val message: String? = null,
)

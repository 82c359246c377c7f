package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Body of a created stop request. */
@Serializable
data class CreateRequestData(
    val request: RequestInfo? = null,
)

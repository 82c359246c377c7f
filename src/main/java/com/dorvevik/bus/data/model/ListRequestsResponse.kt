package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Response of GET /requests: the user's active requests. */
@Serializable
data class ListRequestsResponse(
    val success: Boolean = false,
    val data: List<RequestInfo> = emptyList(),
)

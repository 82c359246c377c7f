/*
 * Serializable request record combining its id and status string with nested bus and stop details.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestInfo(
    val id: Int,
    val status: String,
    val bus: RequestBusInfo,
    val stop: RequestStopInfo
)

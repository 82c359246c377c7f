/*
 * Serializable stop record with id, name and address, nested inside each RequestInfo.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestStopInfo(
    val id: Int,
    val name: String,
    val address: String
)

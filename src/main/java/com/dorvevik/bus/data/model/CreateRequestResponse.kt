/*
 * Holds the create-request reply; absent fields decode as false and null.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateRequestResponse(
    val success: Boolean = false,
    val data: CreateRequestData? = null
)

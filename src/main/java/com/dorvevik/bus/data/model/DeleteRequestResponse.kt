/*
 * Holds the delete-request reply; a missing success field decodes as false.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequestResponse(
    val success: Boolean = false
)

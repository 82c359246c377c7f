/*
 * Decoded QR issue reply; missing fields default to unsuccessful, with null data and message.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class IssueQrResponse(
    val success: Boolean = false,
    val data: IssueQrData? = null,
    val message: String? = null
)

package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** The text read from an access QR, sent to POST /qr/validate. */
@Serializable
data class QRPayload(
    val payload: String,
)

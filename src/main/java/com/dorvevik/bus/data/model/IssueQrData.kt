package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A one-use payment code issued for the passenger's wallet. */
@Serializable
data class IssueQrData(
    val qr: String,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("amount_centavos") val amountCentavos: Int = 0,
)

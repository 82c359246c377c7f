package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The passenger's wallet. */
@Serializable
data class WalletInfo(
    @SerialName("balance_centavos") val balanceCentavos: Int = 0,
    val currency: String = "COP",
)

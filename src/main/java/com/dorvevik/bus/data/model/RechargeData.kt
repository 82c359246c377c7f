package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wallet balance after a (mock) recharge. */
@Serializable
data class RechargeData(
    @SerialName("balance_centavos") val balanceCentavos: Int = 0,
    @SerialName("recharged_centavos") val rechargedCentavos: Int = 0,
)

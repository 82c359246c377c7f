package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A fare charged from a passenger's payment code. */
@Serializable
data class PayQrData(
    @SerialName("charged_centavos") val chargedCentavos: Int = 0,
    @SerialName("passenger_balance_centavos") val passengerBalanceCentavos: Int = 0,
    val passenger: String? = null,
)

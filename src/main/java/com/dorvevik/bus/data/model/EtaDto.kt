package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Server-side ETA line. */
@Serializable
data class EtaDto(
    @SerialName("eta_seconds") val etaSeconds: Int? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    @SerialName("speed_mps") val speedMps: Double? = null,
    val confidence: String? = null,
) {
    /** ETA rounded up to whole minutes, never below 1. */
    val etaMinutes: Int? get() = etaSeconds?.let { maxOf(1, (it + 59) / 60) }
}

package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ==========================================
// AUTH DTOs (Snake Case)
// ==========================================
@Serializable
data class GoogleTokenRequest(
    @SerialName("id_token") val idToken: String,
    val organization: String? = null,
    @SerialName("device_name") val deviceName: String? = null
)

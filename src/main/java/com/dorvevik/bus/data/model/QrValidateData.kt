package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Verdict on an access QR; status is "valid", "invalid" or "expired". */
@Serializable
data class QrValidateData(
    val valid: Boolean = false,
    val status: String = "invalid",
    val message: String? = null,
    val passenger: String? = null,
)

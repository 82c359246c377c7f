/*
 * Serializable recharge result; any field absent from the input decodes as false or null.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeResponse(
    val success: Boolean = false,
    val data: RechargeData? = null,
    val message: String? = null
)

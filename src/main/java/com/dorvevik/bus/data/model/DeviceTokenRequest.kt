/*
 * Carries a device token and its platform; both have no defaults, so decoding requires them.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    val token: String,
    val platform: String
)

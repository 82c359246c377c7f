/*
 * Serializable wallet result envelope whose absent keys decode as false or null.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WalletResponse(
    val success: Boolean = false,
    val data: WalletInfo? = null,
    val message: String? = null
)

/*
 * Holds an Int read from the notified_users key, which must be present because it has no default.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArrivedResponseData(
    @SerialName("notified_users") val notifiedUsers: Int
)

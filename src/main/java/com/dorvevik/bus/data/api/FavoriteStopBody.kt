/*
 * Serializable request body sending a stop id as JSON key stop_id.
 */
package com.dorvevik.bus.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FavoriteStopBody(@SerialName("stop_id") val stopId: Int)

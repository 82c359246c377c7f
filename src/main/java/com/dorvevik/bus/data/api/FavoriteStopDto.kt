/*
 * Favorite stop decoded from JSON; name defaults to null when absent.
 */
package com.dorvevik.bus.data.api

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteStopDto(val id: Int, val name: String? = null)

/*
 * Holds a decoded bus catalog reply: a success flag and its entries.
 */
package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to false and an empty list.
 */
@Serializable
data class BusCatalogResponse(
    val success: Boolean = false,
    val data: List<BusCatalogItem> = emptyList()
)

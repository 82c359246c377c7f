package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/**
 * Bus catalog entry
 */
@Serializable
data class BusCatalogItem(
    val id: Int,
    val name: String,
    val plate: String,
    val capacity: Int
)

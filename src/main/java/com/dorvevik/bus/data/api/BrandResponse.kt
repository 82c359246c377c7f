package com.dorvevik.bus.data.api

import com.dorvevik.bus.domain.brand.BrandConfig
import kotlinx.serialization.Serializable

/** Wrapper response from GET /branding/{slug} (`{success, data, status}`). */
@Serializable
data class BrandResponse(
    val success: Boolean = true,
    val data: BrandConfig? = null,
    val status: Int = 200,
)

/*
 * Decodes the branding reply with a default for each field, so a partial reply still yields a name
 * and colours; colours are hex strings such as "#1565C0".
 */
package com.dorvevik.bus.domain.brand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An organisation's branding (GET /branding/{slug}); the empty default is the unbranded app. */
@Serializable
data class BrandConfig(
    val slug: String = "",
    @SerialName("app_name") val appName: String = "Bus",
    @SerialName("primary_color") val primaryColor: String = "#1565C0",
    @SerialName("secondary_color") val secondaryColor: String = "#FFB300",
    @SerialName("support_email") val supportEmail: String? = null,
    @SerialName("bus_style") val busStyle: BusStyle = BusStyle(),
) {
    /**
     * True only when a slug came with the data; BrandConfig() with its defaults counts as
     * unbranded.
     */
    val hasBrand: Boolean get() = slug.isNotBlank()
}

/** Colours the map draws the organisation's buses with. */
@Serializable
data class BusStyle(
    @SerialName("body_color") val bodyColor: String = "#1565C0",
    @SerialName("accent_color") val accentColor: String = "#FFB300",
)

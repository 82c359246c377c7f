/*
 * Keeps the chosen organisation. loadBrand points the API at the organisation's server and fetches
 * its branding. On success it saves the slug, server and branding JSON in AppSettings and
 * publishes the branding through brand. The saved JSON is read back at construction, so the theme
 * is known before any request.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.data.api.BrandApi
import com.dorvevik.bus.data.api.normalizeServer
import com.dorvevik.bus.data.api.serverOverride
import com.dorvevik.bus.domain.brand.BrandConfig
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * The organisation the app works for: its code (slug), the server it lives on and its branding,
 * all kept in AppSettings so they survive a restart.
 */
class BrandRepository(
    private val api: BrandApi,
    private val settings: AppSettings,
) {
    /**
     * Blank or undecodable saved JSON starts the flow at null instead of failing construction.
     */
    private val _brand = MutableStateFlow(
        settings.brandJson.takeIf { it.isNotBlank() }
            ?.let { runCatching { Json.decodeFromString<BrandConfig>(it) }.getOrNull() }
    )
    /** The current organisation's branding; null until one is loaded. */
    val brand: StateFlow<BrandConfig?> = _brand.asStateFlow()

    val organizationSlug: String get() = settings.organizationSlug

    val hasOrganization: Boolean get() = settings.organizationSlug.isNotBlank()

    /**
     * Loads the branding of [code] from [server] (blank: the server already in use) and, when it
     * exists, makes it the app's organisation.
     */
    suspend fun loadBrand(code: String, server: String = ""): ApiResult<BrandConfig> {
        // " MiEmpresa " becomes "miempresa", which is both the form requested and the form saved.
        val slug = code.trim().lowercase()
        val previousServer = serverOverride
        // Set before the request because BASE_URL is read at call time; a blank server gives null
        // and keeps the current one.
        normalizeServer(server)?.let { serverOverride = it }
        val result = when (val response = api.getBranding(slug)) {
            is ApiResult.Success -> {
                val data = response.data.data
                // A reply with a 2xx status still fails when success is false or data is missing;
                // it keeps the status field from the reply body.
                if (response.data.success && data != null) ApiResult.Success(data)
                else ApiResult.HttpError(response.data.status, "Organización no encontrada")
            }
            is ApiResult.HttpError -> response
            is ApiResult.NetworkError -> response
        }
        if (result is ApiResult.Success) {
            settings.organizationSlug = slug
            // Saved as empty when no override is set, so the next start uses the build's default
            // server.
            settings.serverUrl = serverOverride.orEmpty()
            settings.brandJson = Json.encodeToString(BrandConfig.serializer(), result.data)
            _brand.value = result.data
        } else {
            // Undoes a typed server that did not return a brand, so later calls keep using the
            // previous server.
            serverOverride = previousServer
        }
        return result
    }

    /** The branding, fetched again for the saved organisation when it is not on the device. */
    suspend fun awaitBrand(): BrandConfig? =
        _brand.value ?: if (hasOrganization) (loadBrand(organizationSlug) as? ApiResult.Success)?.data else null

    /** Forgets the organisation, its branding and the session signed in to it. */
    fun clearOrganization() {
        settings.organizationSlug = ""
        settings.brandJson = ""
        settings.sessionToken = ""
        _brand.value = null
    }
}

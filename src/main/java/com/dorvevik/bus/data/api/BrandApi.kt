package com.dorvevik.bus.data.api

import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess

/**
 * Client for the branding endpoint:
 *   GET {BASE_URL}/branding/{slug}
 *
 * A non-success HTTP status yields a `BrandResponse` with `success = false`
 * and the received status code instead of a parsed body.
 */
class BrandApi(private val client: HttpClient) {
    suspend fun getBranding(slug: String): ApiResult<BrandResponse> = safeCall {
        val url = "$BASE_URL/branding/$slug"
        val response = client.get(url)
        // Error bodies are never parsed, so a non-JSON error page cannot fail deserialization; the
        // status code travels in the result instead.
        if (!response.status.isSuccess()) {
            BrandResponse(false, null, response.status.value)
        } else {
            response.body<BrandResponse>()
        }
    }
}

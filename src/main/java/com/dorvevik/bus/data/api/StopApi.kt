/*
 * Fetches every stop in one GET and returns the whole StopsResponse inside safeCall's ApiResult.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.data.model.StopsResponse
import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod

/** GET {BASE_URL}/stops: every stop of the organisation. */
class StopApi(private val client: HttpClient) {
    suspend fun getStops(): ApiResult<StopsResponse> = safeCall { client.call(HttpMethod.Get, "/stops") }
}

/*
 * Wraps the favorite-stops HTTP endpoints so that each call returns an ApiResult instead of
 * throwing. Every public method runs inside guarded, which turns thrown exceptions into
 * NetworkError but lets cancellation propagate. Non-success statuses become HttpError with the
 * status code and its description.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.util.ApiResult

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

/** Client for the backend Favorite Stops endpoints. Every call maps to an [ApiResult]. */
class FavoritesApi(private val client: HttpClient) {

    suspend fun list(): ApiResult<FavoriteStopsResponse> = guarded {
        val response = client.get("$BASE_URL/favorites/stops")
        // The status is checked before decoding, so an error reply's body is never parsed as
        // FavoriteStopsResponse; a decode failure on a success reply still surfaces as
        // NetworkError through guarded.
        if (!response.status.isSuccess()) return@guarded httpError(response)
        ApiResult.Success(response.body<FavoriteStopsResponse>())
    }

    suspend fun add(stopId: Int): ApiResult<Unit> = guarded {
        val response = client.post("$BASE_URL/favorites/stops") {
            contentType(ContentType.Application.Json)
            // Serialized as JSON, which is why the content type is set first.
            setBody(FavoriteStopBody(stopId))
        }
        if (response.status.isSuccess()) ApiResult.Success(Unit) else httpError(response)
    }

    suspend fun remove(stopId: Int): ApiResult<Unit> = guarded {
        val response = client.delete("$BASE_URL/favorites/stops/$stopId")
        if (response.status.isSuccess()) ApiResult.Success(Unit) else httpError(response)
    }

    private fun <T> httpError(response: HttpResponse): ApiResult<T> =
        ApiResult.HttpError(response.status.value, response.status.description)

    private suspend fun <T> guarded(block: suspend () -> ApiResult<T>): ApiResult<T> =
        try {
            block()
        } catch (e: CancellationException) {
            throw e // never swallow structured-concurrency cancellation
        } catch (e: Exception) {
            ApiResult.NetworkError(e.message ?: "Network error")
        }
}

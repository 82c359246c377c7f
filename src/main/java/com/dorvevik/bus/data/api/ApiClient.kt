/*
 * Holds what every API class shares: the base URL, one JSON setup, a client that adds the session
 * token, and the call/safeCall pair. An API method runs HttpClient.call inside safeCall. call
 * prefixes BASE_URL, sends JSON and throws on an error status. safeCall then turns that throw into
 * an ApiResult, so only cancellation escapes to the repositories.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.BuildConfig
import com.dorvevik.bus.data.model.DataResponse
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.CancellationException

/** Server set on the organisation-code screen ("https://host/api/v1"); null means BuildConfig's. */
@Volatile
var serverOverride: String? = null

/**
 * A getter that is read on every call, so setting serverOverride sends the next request elsewhere
 * without rebuilding the client.
 */
val BASE_URL: String get() = serverOverride ?: BuildConfig.BASE_URL_ANDROID

/** Turns what the user typed ("api.miempresa.com", "http://127.0.0.1:8080/") into an API base URL. */
fun normalizeServer(input: String): String? {
    val s = input.trim().trimEnd('/')
    if (s.isEmpty()) return null
    val withScheme = if ("://" in s) s else "https://$s"
    return if (withScheme.endsWith("/api/v1")) withScheme else "$withScheme/api/v1"
}

internal val apiJson = Json { ignoreUnknownKeys = true; explicitNulls = false; isLenient = true }

/** The app's HTTP client: JSON both ways and the session's bearer token on every request. */
fun createHttpClient(settings: AppSettings): HttpClient = HttpClient(OkHttp) {
    install(ContentNegotiation) { json(apiJson) }
    // Runs for each request, so a token saved at sign-in is used at once; a blank token sends no
    // Authorization header.
    defaultRequest { settings.sessionToken.takeIf { it.isNotBlank() }?.let { bearerAuth(it) } }
}

/** Runs a call; an HTTP error status becomes HttpError with the server's message, any other failure NetworkError. */
suspend fun <T> safeCall(block: suspend () -> T): ApiResult<T> =
    try {
        ApiResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a network error.
        throw e
    } catch (e: ResponseException) {
        // A body that is not JSON or has no message falls back to the status text, so a 404 reads
        // "Not Found".
        val message = runCatching {
            apiJson.parseToJsonElement(e.response.bodyAsText()).jsonObject["message"]?.jsonPrimitive?.content
        }.getOrNull()
        ApiResult.HttpError(e.response.status.value, message ?: e.response.status.description)
    } catch (e: Exception) {
        // Also catches the IllegalStateException from requireData, so a reply without data arrives
        // as NetworkError with the server's message.
        ApiResult.NetworkError(e.message ?: "Network error")
    }

/** A JSON request to {BASE_URL}{path} that throws ResponseException on an error status. */
internal suspend inline fun <reified T> HttpClient.call(
    method: HttpMethod,
    path: String,
    crossinline configure: HttpRequestBuilder.() -> Unit = {},
): T = request("$BASE_URL$path") {
    this.method = method
    // Makes a status of 300 or above throw ResponseException, which safeCall needs to build
    // HttpError.
    expectSuccess = true
    contentType(ContentType.Application.Json)
    // Runs last, so the caller's body or headers are applied after these defaults.
    configure()
}.body()

/** The data of a `{success, data, message}` reply; a reply without data is a failure with its message. */
internal fun <T> requireData(data: T?, message: String?): T = data ?: throw IllegalStateException(message ?: "Respuesta vacía")

internal fun <T> DataResponse<T>.requireData(): T = requireData(data, message)

/*
 * Decodes JSON from a Ktor GET using a per-URL ConditionalCache entry. A cached ETag goes out as
 * If-None-Match, a 304 decodes the stored body, and a successful response carrying an ETag
 * replaces the entry.
 */
package com.dorvevik.bus.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

@PublishedApi
internal val conditionalJson = Json { ignoreUnknownKeys = true; isLenient = true }

// GET that revalidates with the cached ETag and reuses the cached body on 304 Not Modified.
internal suspend inline fun <reified T> HttpClient.getConditional(
    url: String,
    configure: HttpRequestBuilder.() -> Unit = {},
): T {
    val cached = ConditionalCache.get(url)
    val execution = prepareGet {
        url(url)
        configure()
        if (cached != null) header(HttpHeaders.IfNoneMatch, cached.etag)
    }.execute()
    // A 304 with no cached entry falls through and decodes that response's own body.
    if (execution.status == HttpStatusCode.NotModified && cached != null) {
        return conditionalJson.decodeFromString<T>(cached.body)
    }
    val text = execution.bodyAsText()
    // Error bodies are still decoded below but never cached.
    if (execution.status.isSuccess()) {
        execution.headers[HttpHeaders.ETag]?.let { ConditionalCache.put(url, it, text) }
    }
    return conditionalJson.decodeFromString<T>(text)
}

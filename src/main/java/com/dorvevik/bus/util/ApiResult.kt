/*
 * Result type of backend calls. Callers branch on its three cases with when, and each case carries
 * what that branch needs.
 */
package com.dorvevik.bus.util

/** Outcome of a backend call: the decoded body, an HTTP error status, or a failure to reach the server. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class HttpError(val code: Int, val message: String) : ApiResult<Nothing>()
    data class NetworkError(val message: String) : ApiResult<Nothing>()
}

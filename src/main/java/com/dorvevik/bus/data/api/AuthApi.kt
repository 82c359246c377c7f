/*
 * Every call goes through call and safeCall. Sign-in posts its request body and unwraps the
 * session from the reply's data field. Later calls rely on the bearer token that createHttpClient
 * reads from AppSettings.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.data.model.AuthData
import com.dorvevik.bus.data.model.DataResponse
import com.dorvevik.bus.data.model.GoogleTokenRequest
import com.dorvevik.bus.data.model.LoginRequest
import com.dorvevik.bus.data.model.UserDto
import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod

/** Sign-in (driver e-mail and password, Google ID token), the signed-in user, and sign-out. */
class AuthApi(private val client: HttpClient) {
    suspend fun login(request: LoginRequest): ApiResult<AuthData> = safeCall {
        client.call<DataResponse<AuthData>>(HttpMethod.Post, "/auth/login") { setBody(request) }.requireData()
    }

    suspend fun loginWithGoogle(request: GoogleTokenRequest): ApiResult<AuthData> = safeCall {
        client.call<DataResponse<AuthData>>(HttpMethod.Post, "/auth/google") { setBody(request) }.requireData()
    }

    suspend fun me(): ApiResult<UserDto> = safeCall {
        client.call<DataResponse<UserDto>>(HttpMethod.Get, "/auth/me").requireData()
    }

    suspend fun logout(): ApiResult<Unit> = safeCall {
        // The reply's content is dropped and only the status matters; a failure still arrives as
        // HttpError or NetworkError.
        client.call<DataResponse<Unit>>(HttpMethod.Post, "/auth/logout")
        Unit
    }
}

package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** Driver sign-in with e-mail and password. */
@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val organization: String? = null,
)

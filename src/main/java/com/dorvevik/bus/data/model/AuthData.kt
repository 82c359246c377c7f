package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/** A session: its bearer token and user. */
@Serializable
data class AuthData(
    val token: String,
    val user: UserDto,
)

package com.dorvevik.bus.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The signed-in user; drivers carry the plate of their bus. */
@Serializable
data class UserDto(
    val id: Int,
    @SerialName("full_name") val fullName: String? = null,
    val email: String? = null,
    val role: String = "passenger",
    @SerialName("bus_plate") val busPlate: String? = null,
)

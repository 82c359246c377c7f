// STAND-IN for Google sign-in (the sign-in service can't be had here): it signs in one test account
// and hands out an ID token of the form the stub backend (stubs/) accepts, "test-google:{email}".
package com.dorvevik.bus.util

import android.content.Context

/** Obtains a Google ID token for the account the user picks (here: the test account). */
class GoogleSignInManager(@Suppress("unused") private val context: Context) {
    /** Account the stand-in signs in; null makes the sign-in fail as if the user cancelled. */
    var testAccountEmail: String? = "pasajero.google@gmail.com"

    /** The ID token of the signed-in account, or null when sign-in was cancelled. */
    suspend fun signIn(): String? = testAccountEmail?.let { "test-google:$it" }
}

/** Whether Google sign-in can be offered on this device (the stand-in always can). */
fun isGoogleSignInAvailable(): Boolean = true

/*
 * Drives sign-in, the start-up session check and sign-out. Both sign-in paths wrap their server
 * call in signIn. signIn drops overlapping attempts and publishes loading and error state. On
 * success it stores the session token in AppSettings, records the user, starts a favourites sync
 * and then emits NavigateToHome. checkSession and logout write the same token and event flows. The
 * screen therefore observes event alone and must call consumeEvent after navigating, or the same
 * event stays pending.
 */
package com.dorvevik.bus.presentation.viewmodel

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvevik.bus.data.api.AuthApi
import com.dorvevik.bus.data.model.AuthData
import com.dorvevik.bus.data.model.GoogleTokenRequest
import com.dorvevik.bus.data.model.LoginRequest
import com.dorvevik.bus.data.model.UserDto
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import com.dorvevik.bus.util.GoogleSignInManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Where the session tells the app to go next. */
sealed interface AuthEvent {
    data object NavigateToHome : AuthEvent
    data object NavigateToLogin : AuthEvent
}

/** Sign-in (e-mail and password, Google), the saved session's check at start, and sign-out. */
class AuthViewModel(
    private val authApi: AuthApi,
    private val settings: AppSettings,
    private val brandRepository: BrandRepository,
    private val google: GoogleSignInManager,
    private val favorites: FavoritesRepository,
) : ViewModel() {
    /**
     * A navigation event stays here until consumeEvent nulls it, so a collector that subscribes
     * late still receives it. Setting the same event again while it is pending does not re-notify,
     * because a StateFlow skips equal values.
     */
    private val _event = MutableStateFlow<AuthEvent?>(null)
    /** The pending navigation; cleared with [consumeEvent]. */
    val event: StateFlow<AuthEvent?> = _event.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    /** Why the last sign-in failed, for the login screen. */
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _currentUser = MutableStateFlow<UserDto?>(null)
    /** The signed-in user, once a sign-in or the session check has fetched it. */
    val currentUser: StateFlow<UserDto?> = _currentUser.asStateFlow()

    // The favourites sync outlives this view model: the login screen is left as soon as it starts.
    private val background = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Marks the pending event as handled. */
    fun consumeEvent() {
        _event.value = null
    }

    /** Signs a driver in with e-mail and password for the current organisation. */
    fun login(email: String, password: String) = signIn {
        // The e-mail is trimmed but the password is sent exactly as typed. A blank organisation
        // slug is sent as null instead of an empty string.
        authApi.login(LoginRequest(email.trim(), password, brandRepository.organizationSlug.ifBlank { null }))
    }

    /** Signs in with the Google account the user picks. */
    fun loginWithGoogle() = signIn {
        // A null token makes the whole block return null without calling the server, and signIn
        // reports that as cancelled. Build.MODEL is the device model string from Android.
        google.signIn()?.let { token ->
            authApi.loginWithGoogle(
                GoogleTokenRequest(token, brandRepository.organizationSlug.ifBlank { null }, Build.MODEL)
            )
        }
    }

    /** Runs a sign-in [call] (null result: cancelled) and, on success, keeps the session and goes home. */
    private fun signIn(call: suspend () -> ApiResult<AuthData>?) {
        // A second tap while a sign-in is still in flight is dropped here.
        if (_isLoading.value) return
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            when (val result = call()) {
                null -> _error.value = "Inicio de sesión cancelado"
                is ApiResult.Success -> {
                    // The token is stored before the event is emitted, so whatever runs after
                    // navigation can already read it.
                    settings.sessionToken = result.data.token
                    _currentUser.value = result.data.user
                    // The sync is not awaited, so navigation happens without waiting for it.
                    background.launch { favorites.sync() }
                    _event.value = AuthEvent.NavigateToHome
                }
                is ApiResult.HttpError -> _error.value = result.message
                is ApiResult.NetworkError -> _error.value = OFFLINE_MESSAGE
            }
            // Reached after every result branch, including cancellation, so the button is enabled
            // again whatever the outcome.
            _isLoading.value = false
        }
    }

    /**
     * Decides where the app starts: home with a valid session, or offline with a saved one; login
     * without a session or when the server rejects it.
     */
    suspend fun checkSession() {
        // With no stored token there is no session to check, so the server is not asked.
        if (settings.sessionToken.isBlank()) {
            _event.value = AuthEvent.NavigateToLogin
            return
        }
        when (val result = authApi.me()) {
            is ApiResult.Success -> {
                _currentUser.value = result.data
                _event.value = AuthEvent.NavigateToHome
            }
            is ApiResult.HttpError -> if (result.code == 401) {
                settings.sessionToken = ""
                _event.value = AuthEvent.NavigateToLogin
            } else {
                _event.value = AuthEvent.NavigateToHome
            }
            is ApiResult.NetworkError -> _event.value = AuthEvent.NavigateToHome
        }
    }

    /** Signs out on the server (best effort), forgets the session and any tracking, and goes to login. */
    fun logout() {
        viewModelScope.launch {
            // Its result is not examined, so the local token and tracking below are cleared
            // whatever the server answers.
            authApi.logout()
            settings.sessionToken = ""
            // Tracking is cleared too, so the next person to sign in does not resume following
            // this user's bus.
            settings.clearTracking()
            _currentUser.value = null
            _event.value = AuthEvent.NavigateToLogin
        }
    }
}

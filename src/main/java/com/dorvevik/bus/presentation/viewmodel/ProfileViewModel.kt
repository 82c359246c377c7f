/*
 * Loads the signed-in user once, when the view model is created, and exposes the fields the
 * profile screen needs as ProfileData.
 */
package com.dorvevik.bus.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvevik.bus.data.api.AuthApi
import com.dorvevik.bus.util.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What the profile screen shows of the signed-in user. */
data class ProfileData(
    val fullName: String?,
    val email: String?,
    val role: String? = null,
    val busPlate: String? = null,
)

/** The signed-in user's profile, fetched from the server when the screen opens. */
class ProfileViewModel(private val authApi: AuthApi) : ViewModel() {
    private val _profile = MutableStateFlow<ProfileData?>(null)
    /** Null until loaded (or when it could not be). */
    val profile: StateFlow<ProfileData?> = _profile.asStateFlow()

    init {
        viewModelScope.launch {
            // Any failure returns early and leaves profile null. There is no retry, so a failed
            // load stays null for the view model's lifetime.
            val user = (authApi.me() as? ApiResult.Success)?.data ?: return@launch
            _profile.value = ProfileData(user.fullName, user.email, user.role, user.busPlate)
        }
    }
}

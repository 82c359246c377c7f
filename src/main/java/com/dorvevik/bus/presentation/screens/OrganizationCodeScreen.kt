package com.dorvevik.bus.presentation.screens

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.BuildConfig
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.viewmodel.OFFLINE_MESSAGE
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Asks for the organisation's code (and, under the advanced options, its server), loads its
 * branding and goes on to the login screen.
 */
class OrganizationCodeScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val repository = koinInject<BrandRepository>()
        val settings = koinInject<AppSettings>()
        val scope = rememberCoroutineScope()
        val code = remember { mutableStateOf("") }
        val error = remember { mutableStateOf<String?>(null) }
        val loading = remember { mutableStateOf(false) }
        val serverError = remember { mutableStateOf<String?>(null) }
        val server = remember { mutableStateOf(settings.serverUrl) }
        val showAdvanced = remember { mutableStateOf(false) }
        Scaffold { padding ->
            OrganizationCodeScreenBody(
                // Without a built-in server the user has to name one.
                serverRequired = BuildConfig.BASE_URL_ANDROID.isBlank(),
                scope = scope,
                repository = repository,
                navigator = navigator,
                codeState = code,
                errorState = error,
                loadingState = loading,
                serverErrorState = serverError,
                serverState = server,
                showAdvancedState = showAdvanced,
            ).invoke(padding)
        }
    }

    companion object {
        /** Checks the form, loads the organisation's branding and, when it exists, opens the login. */
        fun submit(
            serverRequired: Boolean,
            scope: CoroutineScope,
            loading: MutableState<Boolean>,
            code: MutableState<String>,
            error: MutableState<String?>,
            serverError: MutableState<String?>,
            server: MutableState<String>,
            showAdvanced: MutableState<Boolean>,
            repository: BrandRepository,
            navigator: Navigator,
        ) {
            if (loading.value) return
            if (code.value.isBlank()) {
                error.value = "Ingresá el código de tu organización"
                return
            }
            if (serverRequired && server.value.isBlank()) {
                showAdvanced.value = true
                serverError.value = "Ingresá la dirección del servidor"
                return
            }
            loading.value = true
            error.value = null
            serverError.value = null
            scope.launch {
                when (val result = repository.loadBrand(code.value, server.value)) {
                    is ApiResult.Success -> navigator.replaceAll(LoginScreen())
                    is ApiResult.HttpError -> error.value =
                        if (result.code == 404) "No encontramos una organización con ese código" else result.message
                    is ApiResult.NetworkError ->
                        if (server.value.isNotBlank()) serverError.value = OFFLINE_MESSAGE else error.value = OFFLINE_MESSAGE
                }
                loading.value = false
            }
        }
    }
}

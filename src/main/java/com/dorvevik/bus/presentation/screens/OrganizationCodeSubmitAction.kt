/*
 * Packs the organisation-code submit into a plain () -> Unit object: it captures the screen's
 * flag, scope, six state holders, repository and navigator at construction and forwards them to
 * OrganizationCodeScreen.submit on every call. Because the holders are passed as objects, submit
 * reads their values at call time, not the ones present when this action was built.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.runtime.MutableState

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.data.repository.BrandRepository

import kotlinx.coroutines.CoroutineScope

/** Referencia a la acción submit de la pantalla de código de organización. */
internal class OrganizationCodeSubmitAction(
    private val serverRequired: Boolean,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val serverErrorState: MutableState<String?>,
    private val serverState: MutableState<String>,
    private val showAdvancedState: MutableState<Boolean>,
    private val repository: BrandRepository,
    private val navigator: Navigator,
) : () -> Unit {
    /**
     * There is no guard here, so every invocation reaches submit, repeated ones included.
     */
    override fun invoke() {
        // The arguments follow the same order as the onGo lambda in
        // OrganizationServerField. The call is positional and several parameters share a
        // type, so a swapped pair such as codeState and serverState would still compile.
        OrganizationCodeScreen.submit(
            serverRequired,
            scope,
            loadingState,
            codeState,
            errorState,
            serverErrorState,
            serverState,
            showAdvancedState,
            repository,
            navigator,
        )
    }
}

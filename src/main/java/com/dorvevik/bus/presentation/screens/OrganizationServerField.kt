/*
 * Draws the server address field as an object implementing Function3 of AnimatedVisibilityScope,
 * Composer and Int, so it receives the Composer explicitly and manages remembered slots by hand.
 * The first replace group caches the Go action, keyed on the flag, scope, repository and
 * navigator; the second caches the text-change handler once. Both then go to AppTextField, which
 * shows serverState, reports serverErrorState and is disabled while loadingState is true. Pressing
 * Go on the keyboard runs the same OrganizationCodeScreen.submit call as
 * OrganizationCodeSubmitAction.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.components.AppTextField

import kotlinx.coroutines.CoroutineScope

internal class OrganizationServerField(
    private val serverRequired: Boolean,
    private val scope: CoroutineScope,
    private val repository: BrandRepository,
    private val navigator: Navigator,
    private val serverState: MutableState<String>,
    private val serverErrorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val showAdvancedState: MutableState<Boolean>,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    /**
     * Each replace group's start and end must pair up and run in the same order on every
     * composition, because the Composer finds remembered values by their position in the slot
     * table.
     */
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        composer: Composer,
        changed: Int,
    ) {
        // Cached like remember(serverRequired, scope, repository, navigator).
        composer.startReplaceGroup(-962312339)
        // Non-short-circuit `or` makes every changed call run, because each one compares and
        // stores its key in the next slot. Skipping one would shift the slots read after it.
        val invalid =
            composer.changed(serverRequired) or
                // changedInstance compares by reference, so a new scope, repository or navigator
                // object rebuilds onGo even if it behaves the same as the old one.
                composer.changedInstance(scope) or
                composer.changedInstance(repository) or
                composer.changedInstance(navigator)
        // Composer.Empty means nothing was stored yet, so the first composition always builds the
        // lambda.
        val cachedOnGo = composer.rememberedValue()
        // Example: on a recomposition where only serverRequired flipped, invalid is true and a new
        // lambda replaces the cached one; with all four keys unchanged the stored lambda is
        // returned as is.
        val onGo =
            if (!invalid && cachedOnGo !== Composer.Empty) {
                cachedOnGo
            } else {
                // The state holders are not keys. The lambda reads their current values when Go is
                // pressed, so typing alone never rebuilds it.
                val value: KeyboardActionScope.() -> Unit = {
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
                // Writing the lambda into the current slot is what lets the next composition's
                // rememberedValue return it.
                composer.updateRememberedValue(value)
                value
            }
        // Both branches of the if reach this call, so the group closes whether the lambda was
        // reused or rebuilt.
        composer.endReplaceGroup()

        // Cached like remember { } without keys.
        composer.startReplaceGroup(-962332508)
        // With no keys, this lambda is built once for the group and keeps the serverState and
        // serverErrorState holders from that first composition.
        var onValueChange = composer.rememberedValue()
        // After the first composition this branch is skipped and the slot is left untouched.
        if (onValueChange === Composer.Empty) {
            // Any edit clears the server error, so a message about the old text is not shown
            // against new input.
            onValueChange = { newValue: String ->
                serverState.value = newValue
                serverErrorState.value = null
            }
            composer.updateRememberedValue(onValueChange)
        }
        composer.endReplaceGroup()

        // rememberedValue returns Any?, so both cached lambdas are cast back to their function
        // types here.
        @Suppress("UNCHECKED_CAST")
        AppTextField(
            value = serverState.value,
            onValueChange = onValueChange as (String) -> Unit,
            label = "Servidor",
            modifier = null,
            isPassword = false,
            leadingIcon = null,
            keyboardOptions =
                KeyboardOptions(
                    autoCorrectEnabled = null,
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Go,
                    platformImeOptions = null,
                ),
            keyboardActions =
                KeyboardActions(
                    onNext = null,
                    onPrevious = null,
                    onGo = onGo as KeyboardActionScope.() -> Unit,
                    onSearch = null,
                    onSend = null,
                    onDone = null,
                ),
            error = serverErrorState.value,
            supportingText = "Ej.: api.miempresa.com (se agrega /api/v1)",
            enabled = !loadingState.value,
            composer = composer,
            changed = 806879664,
            changed1 = 0,
            changed2 = 56,
        )
    }
}

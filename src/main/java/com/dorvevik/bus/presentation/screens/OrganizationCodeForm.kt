/*
 * Renders an organization-code entry form whose inputs and status live in MutableState holders
 * passed in by the caller, so the screen that owns them sees every change. Typing writes the code
 * and clears its error. The keyboard Go action and the Continuar button both pass the same states,
 * plus the scope, repository and navigator, to OrganizationCodeScreen.submit. A toggle flips
 * showAdvanced, which reveals an animated server field built from the same holders. While loading
 * is true, the text field is disabled and the button shows its loading state.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.components.AppTextField
import com.dorvevik.bus.presentation.components.PrimaryButton
import com.dorvevik.bus.presentation.theme.Sizing

import kotlinx.coroutines.CoroutineScope

/**
 * The class keeps no state of its own; each MutableState is read during composition, so writes
 * from submit or the server field recompose this form.
 */
internal class OrganizationCodeForm(
    val serverRequired: Boolean,
    val scope: CoroutineScope,
    val repository: BrandRepository,
    val navigator: Navigator,
    val code: MutableState<String>,
    val error: MutableState<String?>,
    val loading: MutableState<Boolean>,
    val serverError: MutableState<String?>,
    val server: MutableState<String>,
    val showAdvanced: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Read here so the field locks while a submission is in flight and reopens when
            // loading turns false.
            val textFieldEnabled = !loading.value
            val keyboardActions = KeyboardActions(
                onGo = remember(serverRequired, scope, repository, navigator) {
                    {
                        OrganizationCodeScreen.submit(
                            serverRequired,
                            scope,
                            loading,
                            code,
                            error,
                            serverError,
                            server,
                            showAdvanced,
                            repository,
                            navigator
                        )
                    }
                }
            )

            val onValueChange = remember {
                { text: String ->
                    code.value = text
                    // Clearing the error on each keystroke drops a stale validation message as
                    // soon as the user edits.
                    error.value = null
                }
            }
            AppTextField(
                value = code.value,
                onValueChange = onValueChange,
                label = "C\u00f3digo de organizaci\u00f3n",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = keyboardActions,
                error = error.value,
                supportingText = "Ejemplo: mi-transportadora",
                enabled = textFieldEnabled
            )
            // Shows or hides the advanced server options
            val toggleAction = remember {
                {
                    // One flip drives both the button label below and the visibility of the server
                    // field.
                    showAdvanced.value = !showAdvanced.value
                }
            }
            TextButton(
                onClick = toggleAction,
                modifier = Modifier.heightIn(min = Sizing.touchTarget)
            ) {
                Text(text = if (showAdvanced.value) "Ocultar opciones avanzadas" else "Opciones avanzadas")
            }
            AnimatedVisibility(visible = showAdvanced.value) {
                // Receives the same holders as this form, so its server input and errors are
                // shared with submit.
                OrganizationServerField(
                    serverRequired, scope, repository, navigator, server, serverError, loading, code, error, showAdvanced
                ).invoke(this, currentComposer, 0)
            }
            val submitAction = remember(serverRequired, scope, repository, navigator) {
                {
                    OrganizationCodeScreen.submit(
                        serverRequired,
                        scope,
                        loading,
                        code,
                        error,
                        serverError,
                        server,
                        showAdvanced,
                        repository,
                        navigator
                    )
                }
            }
            PrimaryButton(
                text = "Continuar",
                onClick = submitAction,
                isLoading = loading.value,
                enabled = code.value.isNotBlank()
            )
        }
    }
}

/*
 * Renders the email and password login form inside an animated-visibility scope, writing every
 * keystroke into MutableState holders owned by the caller and passing both current values to
 * AuthViewModel.login. The email, password and showDriverForm holders are shared with the caller,
 * while canSubmit and isLoading are plain values fixed when the instance is built. The caller
 * therefore needs a fresh instance whenever those two flags change, or the button and keyboard
 * action will act on stale values.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.presentation.components.AppTextField
import com.dorvevik.bus.presentation.components.PrimaryButton
import com.dorvevik.bus.presentation.viewmodel.AuthViewModel

internal class LoginFormContent(
    private val canSubmit: Boolean,
    private val viewModel: AuthViewModel,
    private val isLoading: Boolean,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val showDriverForm: MutableState<Boolean>,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // Next on the email keyboard hands focus onward instead of submitting, so only the
            // password field can trigger login from the keyboard.
            AppTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = "Correo electrónico",
                leadingIcon = Icons.Default.Email,
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    ),
            )
            // Done sends login only when canSubmit is true, matching the button's enabled flag, so
            // an incomplete form cannot be submitted through the keyboard while the button is
            // disabled.
            AppTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = "Contraseña",
                leadingIcon = Icons.Default.Lock,
                isPassword = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions =
                    KeyboardActions(
                        onDone = { if (canSubmit) viewModel.login(email.value, password.value) },
                    ),
            )
            // The click handler does not check canSubmit itself; it relies on enabled = canSubmit
            // to keep the button from firing on an incomplete form.
            PrimaryButton(
                text = "Iniciar sesión",
                onClick = { viewModel.login(email.value, password.value) },
                isLoading = isLoading && showDriverForm.value,
                enabled = canSubmit,
            )
        }
    }
}

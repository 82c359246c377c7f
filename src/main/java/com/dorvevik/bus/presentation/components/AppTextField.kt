/*
 * Wraps Material's OutlinedTextField with the app's input shape, full width and a single line,
 * plus an optional icon, error and hint. The caller owns the text and receives every edit through
 * onValueChange.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.dorvevik.bus.presentation.theme.AppShape

/**
 * The app's single-line text field with a visible [label]. [error] carries the error message
 * (null when there is none); it is shown below the field in the error colour, in place of
 * [supportingText]. Password fields hide their text.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    leadingIcon: ImageVector? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    error: String? = null,
    supportingText: String? = null,
    enabled: Boolean = true,
) {
    // The error wins over the hint. Error "Required" with hint "Optional" shows "Required"; with
    // no error the hint shows; with neither, the slot stays empty.
    val below = error ?: supportingText
    // The caller's modifier comes first and fillMaxWidth is added after it. A null icon or null
    // text below passes null, so that slot is not drawn. isPassword only masks the display; value
    // keeps the typed text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        singleLine = true,
        leadingIcon = leadingIcon?.let { icon -> { Icon(icon, contentDescription = null) } },
        isError = error != null,
        supportingText = below?.let { text ->
            {
                // Error text takes the error colour; a hint takes the muted onSurfaceVariant
                // colour.
                Text(
                    text,
                    color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        shape = AppShape.InputField,
    )
}

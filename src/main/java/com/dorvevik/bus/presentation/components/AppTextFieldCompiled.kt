/*
 * Wraps the composable AppTextField in an ordinary function that takes the composer as an explicit
 * argument. Callers outside a composable body can therefore still emit the field. It builds a
 * composable lambda that forwards every argument, casts it to a function of composer and mask, and
 * invokes it on the given composer. The three change masks are accepted only to match the call
 * shape. Nothing here reads them.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * [AppTextField] in the form the Compose compiler gives a composable call, for code written against
 * that form: the caller hands in the composer (and change/default masks, which a direct call
 * recomputes). Null modifier, options and actions mean their defaults.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier?,
    isPassword: Boolean,
    leadingIcon: ImageVector?,
    keyboardOptions: KeyboardOptions?,
    keyboardActions: KeyboardActions?,
    error: String?,
    supportingText: String?,
    enabled: Boolean,
    composer: Composer,
    changed: Int,
    changed1: Int,
    changed2: Int,
) {
    // Null modifier, keyboard options and keyboard actions become Modifier,
    // KeyboardOptions.Default and KeyboardActions.Default here, so the composable overload never
    // receives a null for them. Value, callback, label, password flag, icon, error, supporting
    // text and enabled pass through unchanged.
    val field: @Composable () -> Unit = {
        AppTextField(
            value = value,
            onValueChange = onValueChange,
            label = label,
            modifier = modifier ?: Modifier,
            isPassword = isPassword,
            leadingIcon = leadingIcon,
            keyboardOptions = keyboardOptions ?: KeyboardOptions.Default,
            keyboardActions = keyboardActions ?: KeyboardActions.Default,
            error = error,
            supportingText = supportingText,
            enabled = enabled,
        )
    }
    (field as (Composer, Int) -> Unit).invoke(composer, 0)
}

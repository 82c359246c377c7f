/*
 * Renders a text button that flips the shared showDriverForm flag on each click, kept at least
 * Sizing.touchTarget tall; DriverFormToggleLabel receives the same state, so the label can follow
 * each toggle.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.dorvevik.bus.presentation.theme.Sizing

internal class DriverFormToggleButton(
    private val showDriverForm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { showDriverForm.value = !showDriverForm.value },
            modifier = Modifier.heightIn(min = Sizing.touchTarget),
        ) { DriverFormToggleLabel(showDriverForm) }
    }
}

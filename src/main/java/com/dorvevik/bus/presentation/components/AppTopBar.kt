/*
 * Draws the shared Material 3 top app bar, with a one-line title, an optional one-line subtitle
 * under it, and a back button only when a back callback is given.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * The screens' top bar: [title], an optional [subtitle] under it, and a back arrow ("Volver")
 * when [onBack] is not null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    onBack: (() -> Unit)?,
    subtitle: String? = null,
    windowInsets: WindowInsets = TopAppBarDefaults.windowInsets,
) {
    // The window insets are passed straight through and default to TopAppBarDefaults.windowInsets.
    // A screen that already handles the status bar itself can pass different insets here.
    TopAppBar(
        title = {
            Column {
                // The title is capped at one line with an ellipsis, so a long title cannot make
                // the bar taller.
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle != null) {
                    // The subtitle uses the smaller bodySmall style and the muted onSurfaceVariant
                    // colour, so it reads as secondary to the title. It is also held to a single
                    // ellipsized line.
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        },
        navigationIcon = {
            if (onBack != null) {
                // When onBack is null the navigation slot composes nothing, so there is no button
                // to tap.
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips direction in right-to-left layouts. "Volver"
                    // is the label screen readers announce for the button.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                }
            }
        },
        windowInsets = windowInsets,
    )
}

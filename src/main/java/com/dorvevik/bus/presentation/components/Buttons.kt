/*
 * Provides the app's two full-width button styles. Both are held to at least the theme's
 * touch-target height. The primary one can swap its label for a spinner while an action is in
 * progress, and it refuses clicks during that time.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.presentation.theme.AppShape
import com.dorvevik.bus.presentation.theme.Sizing

/**
 * The screen's main action, full width. While [isLoading] it shows a small spinner instead of
 * [text] and ignores clicks.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    // Loading is guarded twice. The button is disabled while isLoading is true, and the click
    // lambda checks isLoading again, so onClick cannot run during loading. The semantics block
    // adds the "Cargando" state description only while loading, which gives screen readers a
    // status in place of the hidden label.
    Button(
        onClick = { if (!isLoading) onClick() },
        enabled = enabled && !isLoading,
        shape = AppShape.ButtonPrimary,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Sizing.touchTarget)
            .semantics { if (isLoading) stateDescription = "Cargando" },
    ) {
        if (isLoading) {
            // The spinner is 20 dp with a 2 dp stroke and takes LocalContentColor. It therefore
            // follows the button's content colour, which is the disabled one while loading.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = LocalContentColor.current,
            )
        } else {
            Text(text)
        }
    }
}

/** A secondary, outlined full-width action with a leading [icon]. */
@Composable
fun SecondaryButton(text: String, icon: ImageVector, onClick: () -> Unit) {
    // The outlined variant has no enabled or loading parameters, so it is always clickable.
    OutlinedButton(
        onClick = onClick,
        shape = AppShape.ButtonSecondary,
        modifier = Modifier.fillMaxWidth().heightIn(min = Sizing.touchTarget),
    ) {
        // The icon has a null description because the text beside it already names the action. The
        // layout is an 18 dp icon, an 8 dp gap, then the label.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}

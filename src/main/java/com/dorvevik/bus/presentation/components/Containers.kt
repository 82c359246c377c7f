/*
 * Supplies two padded containers that stack children in a Column with Spacing.md padding. One is
 * an opaque card on the surface colour. The other is a slightly see-through, bordered panel whose
 * opacity depends on the theme's dark flag.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.presentation.theme.AppShape
import com.dorvevik.bus.presentation.theme.LocalIsDarkTheme
import com.dorvevik.bus.presentation.theme.Spacing

/** A padded card with the app's card shape; [content] stacks vertically. */
@Composable
fun AppCard(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Tonal and shadow elevation are both 1 dp, which gives a faint tint and a faint shadow. The
    // caller's modifier decides the card's size and placement.
    Surface(
        modifier = modifier,
        shape = AppShape.Card,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        shadowElevation = 1.dp,
    ) {
        // The content lambda runs in ColumnScope, so callers can use weight and alignment inside
        // the card.
        Column(Modifier.padding(Spacing.md), content = content)
    }
}

/**
 * A translucent panel floating over the map, with a thin light border; [content] stacks
 * vertically.
 */
@Composable
fun GlassPanel(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    val dark = LocalIsDarkTheme.current
    // The dark theme uses surface alpha 0.88 and the light theme 0.92, so slightly more of what
    // lies behind shows through in dark mode. The 1 dp border is outlineVariant at half alpha, and
    // a 6 dp shadow lifts the panel.
    Surface(
        modifier = modifier,
        shape = AppShape.CardLarge,
        color = MaterialTheme.colorScheme.surface.copy(alpha = if (dark) 0.88f else 0.92f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)),
        shadowElevation = 6.dp,
    ) {
        Column(Modifier.padding(Spacing.md), content = content)
    }
}

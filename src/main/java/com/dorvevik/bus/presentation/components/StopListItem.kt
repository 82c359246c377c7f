/*
 * Renders one stop as a rounded row: a weighted text column with the name and a joined reference
 * and address line, followed by a heart button. The favourite state comes from the caller, and the
 * heart only reports taps through onToggleFavorite. The icon changes only after the caller passes
 * an updated isFavorite.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.presentation.theme.AppShape

/**
 * One stop of a route in a list: its name, its reference and address, and a heart that toggles
 * it as a favourite.
 */
@Composable
fun StopListItem(stop: StopWithPivotDto, isFavorite: Boolean, onToggleFavorite: () -> Unit) {
    // The 16 dp horizontal padding is outside the surface, so rows are inset from the screen
    // edges. The tonal elevation tints the row slightly.
    Surface(
        shape = AppShape.ListItem,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    ) {
        // The end padding is only 4 dp because the trailing IconButton supplies its own touch area
        // around the heart.
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the heart does not use, so long names wrap
            // or ellipsize without pushing the heart out of view.
            Column(Modifier.weight(1f)) {
                // The name may take two lines before it is ellipsized.
                Text(stop.name, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Blank parts are dropped before joining. A ref of "R1" with address "Main St"
                // gives "R1 · Main St", a ref alone gives "R1", and both blank gives an empty
                // string.
                val details = listOf(stop.ref, stop.address).filter { it.isNotBlank() }.joinToString(" · ")
                // When both parts are blank, the second line is omitted entirely and leaves no
                // empty gap.
                if (details.isNotEmpty()) {
                    Text(
                        details,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            IconButton(onClick = onToggleFavorite) {
                // A filled heart in the error colour marks a favourite, and an outline in the
                // muted colour marks a non-favourite. The description names what a tap will do, so
                // it changes with the state.
                Icon(
                    imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = if (isFavorite) "Quitar de favoritas" else "Agregar a favoritas",
                    tint = if (isFavorite) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

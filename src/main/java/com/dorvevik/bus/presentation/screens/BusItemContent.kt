/*
 * Draws one bus row for the selector list: a circular bus badge, then the bus's name, plate and
 * capacity stacked in a column, then a trailing arrow. As an extension on ColumnScope, it can only
 * be called inside column-scoped content. It reads the item's fields and MaterialTheme colors and
 * typography, holds no state and handles no clicks.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorvevik.bus.data.model.BusCatalogItem

// Card content for one bus in the selector list.
@Composable
internal fun ColumnScope.BusItemContent(bus: BusCatalogItem) {
    // Padding comes after heightIn, so the 72dp minimum includes the 16dp padding on each side,
    // which leaves at least 40dp for content.
    Row(
        modifier = Modifier
            .heightIn(min = 72.dp)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 44dp circle is filled with primaryContainer, and the bus icon is centered inside it.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and the text lines carry the meaning.
            Icon(
                imageVector = Icons.Default.DirectionsBus,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
        // The spacer sets a fixed 14dp gap between the badge and the text.
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all the width left after the badge, spacer and arrow,
        // so the arrow stays at the end of the row even when the text is long.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = bus.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = bus.plate,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The capacity is inserted into a fixed Spanish label; for example, a capacity of 40
            // shows "Capacidad: 40 pasajeros".
            Text(
                text = "Capacidad: ${bus.capacity} pasajeros",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

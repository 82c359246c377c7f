package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.domain.brand.BrandConfig
import com.dorvevik.bus.presentation.theme.parseHexColor

/** A distance for people: "350 m" below a kilometre, else "1,2 km". */
internal fun formatDistance(meters: Int): String =
    if (meters < 1000) "$meters m" else ((meters + 50) / 100).let { "${it / 10},${it % 10} km" }

/**
 * Bottom card of the waiting screen: the bus, its ETA ("Llega en N min", or "Calculando…" while
 * unknown) and its distance to the stop, coloured with the organisation's brand [config].
 */
@Composable
fun ArrivalContent(bus: BusSummaryDto?, eta: Int?, distance: Int?, config: BrandConfig) {
    val accent = parseHexColor(config.primaryColor, MaterialTheme.colorScheme.primary)
    Surface(
        modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth().padding(16.dp),
        shape = MaterialTheme.shapes.extraLarge,
        tonalElevation = 2.dp,
        shadowElevation = 8.dp,
    ) {
        Row(Modifier.padding(20.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.DirectionsBus, contentDescription = null, tint = accent, modifier = Modifier.size(36.dp))
            Column(Modifier.weight(1f)) {
                Text(bus?.name ?: "Tu bus", style = MaterialTheme.typography.titleMedium)
                Text(
                    if (eta != null) "Llega en $eta min" else "Calculando…",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = accent,
                )
            }
            distance?.let { Text(formatDistance(it), style = MaterialTheme.typography.titleMedium) }
        }
    }
}

/** The big label shown at the top while the bus is arriving. */
@Composable
fun ArrivalLabel() {
    Surface(shape = MaterialTheme.shapes.extraLarge, color = MaterialTheme.colorScheme.primaryContainer, shadowElevation = 6.dp) {
        Text(
            "¡Tu bus está llegando!",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

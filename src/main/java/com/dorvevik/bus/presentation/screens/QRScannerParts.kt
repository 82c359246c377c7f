/*
 * Holds the small pieces of the QR scanner screen: the mode-chip label, the decorative mascot, the
 * peso formatter and the result toast. ResultToast maps each ScanResult kind to a title, detail
 * lines, a mascot pose and a colour pair, using formatCentavos for the amounts in the charged
 * case, and shows them in a card whose close button calls back to the caller.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.domain.brand.MascotPose
import com.dorvevik.bus.presentation.components.MascotBadge
import com.dorvevik.bus.presentation.viewmodel.ScanResult

/** A mode chip's label: the mascot in [pose] next to [text]. */
@Composable
fun ChipLabel(text: String, pose: MascotPose, sizeDp: Int) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // VibraMascot clears the mascot's semantics, so the chip is announced by its text only.
        VibraMascot(pose = pose, sizeDp = sizeDp)
        Text(text)
    }
}

/** The app's mascot in [pose], [sizeDp] across. Decorative. */
@Composable
fun VibraMascot(pose: MascotPose, sizeDp: Int) {
    MascotBadge(pose, Modifier.clearAndSetSemantics { }, size = sizeDp.dp)
}

/** Formats centavos as pesos, e.g. 250000 -> "$ 2.500" (centavos shown only when there are some). */
internal fun formatCentavos(centavos: Long): String {
    // Digits are grouped in threes from the right by reversing, chunking and reversing back: 1234
    // pesos becomes "4321", then "432.1", then "1.234".
    val pesos = (Math.abs(centavos) / 100).toString().reversed().chunked(3).joinToString(".").reversed()
    val cents = Math.abs(centavos) % 100
    // Only a non-zero remainder adds a comma and two digits, so -123456 gives "-$ 1.234,56" and 5
    // gives "$ 0,05".
    return (if (centavos < 0) "-$ " else "$ ") + pesos + if (cents != 0L) ",%02d".format(cents) else ""
}

/** Floating card with the last scan result: a title and colour per kind, its details and a close button. */
@Composable
fun ResultToast(result: ScanResult, onDismiss: () -> Unit) {
    val green = Color(0xFF1B5E20) to Color.White
    // Both when expressions have no else branch, so a new ScanResult kind needs a branch in each
    // before this compiles; listOfNotNull drops a missing passenger or message, so an Invalid
    // result without a message shows only its title.
    val (title, lines, pose) = when (result) {
        is ScanResult.Valid -> Triple("Acceso válido", listOfNotNull(result.passenger?.let { "Pasajero: $it" }, result.message), MascotPose.Ok)
        is ScanResult.Invalid -> Triple("QR inválido", listOfNotNull(result.message), MascotPose.Sad)
        is ScanResult.Expired -> Triple("QR vencido", listOfNotNull(result.message), MascotPose.Sad)
        is ScanResult.Error -> Triple("Error", listOfNotNull(result.message), MascotPose.Sad)
        is ScanResult.Offline -> Triple("Sin conexión", listOfNotNull(result.message), MascotPose.Reading)
        is ScanResult.Charged -> Triple(
            "Pasaje cobrado",
            listOfNotNull(
                "Cobrado: ${formatCentavos(result.amountCentavos.toLong())}",
                result.passenger?.let { "Pasajero: $it" },
                "Saldo: ${formatCentavos(result.balanceCentavos.toLong())}",
            ),
            MascotPose.Celebrating,
        )
    }
    // Valid and Charged share the fixed dark green with white text and Expired has fixed colours
    // too; only Offline and the error kinds take theme colours.
    val (container, content) = when (result) {
        is ScanResult.Valid, is ScanResult.Charged -> green
        is ScanResult.Expired -> Color(0xFFFFE0B2) to Color(0xFF4E342E)
        is ScanResult.Offline -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
        is ScanResult.Invalid, is ScanResult.Error -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
    }
    // The polite live region lets screen readers announce a new result without interrupting speech
    // already in progress.
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp).semantics { liveRegion = LiveRegionMode.Polite },
        colors = CardDefaults.cardColors(containerColor = container, contentColor = content),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
    ) {
        Row(Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            VibraMascot(pose = pose, sizeDp = 40)
            // weight(1f) gives the texts all the width not taken by the 40 dp mascot and the close
            // button, which stays at the row's end.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                // Blank lines are filtered here as well, so an empty-string message is not drawn
                // as an empty row.
                lines.filter { it.isNotBlank() }.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Cerrar") }
        }
    }
}

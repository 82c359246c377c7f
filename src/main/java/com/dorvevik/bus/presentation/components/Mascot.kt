/*
 * Maps each mascot pose to a short Spanish exclamation and a Material icon, and draws the mascot
 * as a circular badge combining them. Both lookups are when expressions without an else branch.
 * Adding a pose therefore fails to compile until both word and icon cover it. The word is
 * internal, so code elsewhere in the module can use it as well as the badge.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.SentimentDissatisfied
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.domain.brand.MascotPose

/** The short word the mascot says in each pose. */
internal val MascotPose.word: String
    get() = when (this) {
        MascotPose.Ok -> "¡Listo!"
        MascotPose.Pointing -> "¡Mirá!"
        MascotPose.Reading -> "Leyendo…"
        MascotPose.Celebrating -> "¡Genial!"
        MascotPose.Sad -> "¡Uy!"
    }

/** The icon standing for each pose. */
private val MascotPose.icon: ImageVector
    get() = when (this) {
        // MenuBook is the auto-mirrored variant, so the reading icon flips in right-to-left
        // layouts. The other icons are not mirrored.
        MascotPose.Ok -> Icons.Filled.CheckCircle
        MascotPose.Pointing -> Icons.Filled.TouchApp
        MascotPose.Reading -> Icons.AutoMirrored.Filled.MenuBook
        MascotPose.Celebrating -> Icons.Filled.Celebration
        MascotPose.Sad -> Icons.Filled.SentimentDissatisfied
    }

/** The app's simple mascot: a coloured circle with the pose's icon and, when there is room, its word. */
@Composable
fun MascotBadge(pose: MascotPose, modifier: Modifier = Modifier, size: Dp = 96.dp) {
    // Only the Sad pose switches to the muted surfaceVariant colour pair. Every other pose uses
    // primaryContainer and onPrimaryContainer.
    val sad = pose == MascotPose.Sad
    // The badge is a fixed square of the given size, clipped to a circle, with a 2 dp shadow. Its
    // contentColor also tints the icon and the word.
    Surface(
        modifier = modifier.size(size),
        shape = CircleShape,
        color = if (sad) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.primaryContainer,
        contentColor = if (sad) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onPrimaryContainer,
        shadowElevation = 2.dp,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The icon is 36% of the badge size, so 96 dp gives about 34.6 dp and 120 dp gives
            // 43.2 dp. It has no description, because the word, or the surrounding text, carries
            // the meaning.
            Icon(pose.icon, contentDescription = null, modifier = Modifier.size(size * 0.36f))
            // The word is dropped on badges smaller than 64 dp, so a 48 dp badge shows only the
            // icon. When the word is shown, it is held to one line.
            if (size >= 64.dp) {
                Text(pose.word, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}

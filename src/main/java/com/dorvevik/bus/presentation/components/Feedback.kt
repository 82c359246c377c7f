/*
 * Holds three list-feedback visuals: an empty or error message with the mascot and one action, a
 * shimmering placeholder for loading lists, and a one-shot confetti celebration. The shimmer and
 * the celebration both read LocalMotion. Its ambient flag decides whether the shimmer moves, and
 * its animate flag decides whether confetti and the mascot pop-in play. The celebration keeps its
 * own progress and visibility state, driven by a LaunchedEffect keyed on the trigger. Its confetti
 * layout comes from a Random seeded with that trigger.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.domain.brand.MascotPose
import com.dorvevik.bus.presentation.motion.LocalMotion
import com.dorvevik.bus.presentation.theme.AppShape
import com.dorvevik.bus.presentation.theme.Spacing
import kotlinx.coroutines.delay
import kotlin.math.sin
import kotlin.random.Random

/**
 * Full-area message for an empty or failed list: the mascot in [mascotPose], a [title], a
 * [subtitle] and a button labelled [actionLabel].
 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String,
    mascotPose: MascotPose = MascotPose.Sad,
    actionLabel: String,
    onAction: () -> Unit,
) {
    // Children are centred horizontally inside Spacing.xl padding. Spacers of md, xs and lg
    // separate the mascot, title, subtitle and button.
    Column(
        modifier = Modifier.fillMaxWidth().padding(Spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MascotBadge(mascotPose)
        Spacer(Modifier.height(Spacing.md))
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(Spacing.xs))
        Text(
            subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(Spacing.lg))
        // The action button is always shown, so every caller must supply both a label and a
        // handler.
        Button(onClick = onAction) { Text(actionLabel) }
    }
}

/** Loading placeholder: [rows] rounded bars of [rowHeight], with a moving sheen when motion allows. */
@Composable
fun ShimmerList(rows: Int, rowHeight: Dp) {
    // Bars are filled with surfaceVariant, and the sweeping highlight is drawn in the surface
    // colour at 60% alpha on top of them.
    val base = MaterialTheme.colorScheme.surfaceVariant
    val sheen = MaterialTheme.colorScheme.surface
    // With ambient motion off, phase is null and no infinite transition is created, so the bars
    // stay plain. When present, the transition runs from 0 to 1 linearly every 1200 ms and then
    // restarts at 0.
    val phase = if (LocalMotion.current.ambient) {
        rememberInfiniteTransition(label = "shimmer").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
            label = "shimmer_t",
        )
    } else {
        null
    }
    // The whole column carries one "Cargando" description, so accessibility services get a single
    // loading label for all the bars.
    Column(
        modifier = Modifier.fillMaxWidth().padding(Spacing.md).semantics { contentDescription = "Cargando" },
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A rows value of zero or less draws no bars, because repeat does nothing for non-positive
        // counts.
        repeat(rows) {
            Canvas(Modifier.fillMaxWidth().height(rowHeight).clip(AppShape.ListItem).background(base)) {
                // Without a phase the canvas returns early, leaving only the clipped base
                // background.
                val t = phase?.value ?: return@Canvas
                // The highlight centre moves from -0.5 to 1.5 bar widths as t goes from 0 to 1, so
                // it starts and ends off the bar. On a 400 px bar, t = 0.25 gives x = 0 and t =
                // 0.5 gives x = 200.
                val x = (t * 2f - 0.5f) * size.width
                // The gradient is transparent at both ends and peaks in the middle. It spans 0.6
                // of the bar width around x, so at t = 0 it covers -320 to -80 px on a 400 px bar
                // and is not visible.
                drawRect(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, sheen.copy(alpha = 0.6f), Color.Transparent),
                        startX = x - size.width * 0.3f,
                        endX = x + size.width * 0.3f,
                    ),
                )
            }
        }
    }
}

/**
 * A short celebration over the screen: falling confetti and the mascot in [pose]. It plays once
 * each time [triggerKey] changes to a value above 0, then hides. It takes no touches.
 */
@Composable
fun CelebrationOverlay(triggerKey: Int, pose: MascotPose) {
    // The motion flag is captured by the effect when it starts, so a change in the middle of a
    // celebration does not alter the run in progress.
    val animate = LocalMotion.current.animate
    // A single progress value runs from 0 to 1 over one celebration. It drives both the confetti
    // positions and the mascot's scale and fade.
    val progress = remember { Animatable(0f) }
    var visible by remember { mutableStateOf(false) }
    // Keyed on triggerKey, so each new key cancels the running effect and starts a new one. A key
    // of 0 or below starts nothing, so an initial 0 shows nothing.
    LaunchedEffect(triggerKey) {
        if (triggerKey <= 0) return@LaunchedEffect
        visible = true
        // Progress is reset to 0 before running, so a retrigger starts from the beginning and not
        // from where the previous run stopped.
        progress.snapTo(0f)
        // The animated run lasts 1600 ms and is linear. Without motion, progress jumps straight to
        // 1 and the overlay stays for 1200 ms before hiding.
        if (animate) {
            progress.animateTo(1f, tween(1600, easing = LinearEasing))
        } else {
            progress.snapTo(1f)
            delay(1200)
        }
        // This line is reached only after the animation or the delay completes. It removes the
        // whole overlay from composition.
        visible = false
    }
    // While hidden, nothing below is composed, so no canvas or badge exists.
    if (!visible) return

    // There are five confetti colours: the theme's primary, secondary and tertiary, plus two fixed
    // colours. Each piece stores an index into this list.
    val colors = listOf(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.secondary,
        MaterialTheme.colorScheme.tertiary,
        Color(0xFFE91E63),
        Color(0xFF4CAF50),
    )
    // One fixed layout of pieces per trigger: x start, fall speed, drift phase, colour, spin.
    val pieces = remember(triggerKey) {
        // Seeding Random with triggerKey makes the layout reproducible, so the same key always
        // gives the same 28 pieces. remember rebuilds the pieces only when the key changes.
        val rnd = Random(triggerKey)
        // Value ranges per piece: x start 0 to 1 of the width, speed factor 0.7 to 1.3, drift
        // phase 0 to 6 radians, colour index stored as a float, and starting angle 0 to 360
        // degrees.
        List(28) { floatArrayOf(rnd.nextFloat(), 0.7f + rnd.nextFloat() * 0.6f, rnd.nextFloat() * 6f, rnd.nextInt(colors.size).toFloat(), rnd.nextFloat() * 360f) }
    }
    Box(Modifier.fillMaxSize()) {
        // With motion off no confetti is drawn, and only the mascot is shown.
        if (animate) {
            Canvas(Modifier.fillMaxSize()) {
                val p = progress.value
                // Pieces fade linearly over the last 20% of progress. For example, p = 0.9 gives
                // alpha 0.5 and p = 1 gives 0.
                val fade = if (p > 0.8f) (1f - p) / 0.2f else 1f
                // Destructuring a FloatArray into five names uses its component1 to component5
                // operators.
                pieces.forEach { (x0, speed, drift, c, spin) ->
                    val x = (x0 + 0.04f * sin(drift + p * 12f)) * size.width
                    // Each piece sways ±4% of the width on a sine of drift + 12p. y starts 20 px
                    // above the top. A speed-1 piece reaches 20 px below the bottom at p = 1,
                    // while a 0.7 piece ends about 70% of the way down.
                    val y = -20f + p * speed * (size.height + 40f)
                    // Each piece turns 540 degrees over the run, added to its start angle, and
                    // rotates about its own centre. The 12 × 6 rectangle is centred on (x, y) and
                    // measured in raw pixels, not dp.
                    rotate(spin + p * 540f, pivot = Offset(x, y)) {
                        drawRect(colors[c.toInt()].copy(alpha = fade), topLeft = Offset(x - 6f, y - 3f), size = Size(12f, 6f))
                    }
                }
            }
        }
        MascotBadge(
            pose,
            modifier = Modifier.align(Alignment.Center).graphicsLayer {
                val p = progress.value
                // The mascot pops in over the first 15% of progress, with scale rising from 0.6 to
                // 1 (p = 0.075 gives 0.8). It fades out over the last 15% (p = 0.925 gives alpha
                // 0.5).
                val scale = if (p < 0.15f) 0.6f + p / 0.15f * 0.4f else 1f
                scaleX = scale
                scaleY = scale
                alpha = if (p > 0.85f) (1f - p) / 0.15f else 1f
            },
            size = 120.dp,
        )
    }
}

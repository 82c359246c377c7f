package com.dorvevik.bus.presentation.motion

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.translate
import com.dorvevik.bus.presentation.theme.LocalIsDarkTheme
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Maps the 0..1 phase onto one full sine or cosine period.
 */
private const val TWO_PI = 6.2831855f

/**
 * Animated aurora backdrop. Fills the base color, then draws drifting radial color blobs.
 *
 * - Low tier → one static vertical gradient instead of the blobs.
 * - Mid tier → two blobs.
 * - Otherwise → three blobs.
 *
 * The blobs drift over a 28s loop while [MotionEnv.ambient] holds; otherwise they are drawn
 * at a fixed phase.
 */
@Composable
fun Modifier.auroraBackground(
    primary: Color = MaterialTheme.colorScheme.primary,
    secondary: Color = MaterialTheme.colorScheme.tertiary,
    tertiary: Color = MaterialTheme.colorScheme.secondary,
    base: Color = MaterialTheme.colorScheme.background,
): Modifier {
    val env = LocalMotion.current
    // Alpha of each blob, a touch stronger in dark mode.
    val dark = LocalIsDarkTheme.current
    val blobAlpha = if (dark) 0.34f else 0.20f

    // 0f..1f phase that loops to drive blob drift. The infinite transition only runs when
    // ambient motion is allowed (no reduce-motion, not low tier) AND the app is active.
    val phase: State<Float>? = if (env.ambient) {
        // Only created while ambient holds. When ambient turns false the transition leaves
        // composition, so no frames are requested and phase becomes null.
        val mainTransition = rememberInfiniteTransition(label = "aurora")
        mainTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 28_000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "aurora_t",
        )
    } else {
        null
    }

    // Rebuild the cached draw block whenever any color, the alpha, a tier flag or the phase
    // state object changes. The phase value itself is only read inside onDrawBehind.
    val lowTier = env.lowTier
    val midTier = env.midTier
    // Reading phase.value only in onDrawBehind means each animation frame redraws without
    // rebuilding the brushes.
    val drawBlock = remember<CacheDrawScope.() -> DrawResult>(
        primary, blobAlpha, secondary, tertiary, base, lowTier, phase, midTier,
    ) {
        {
            val w = size.width
            val h = size.height
            // Blob radius scales with the longer side; a 1080×2400 area gives r = 1488.
            val r = max(w, h) * 0.62f

            // Brushes built once per size change on the cache scope.
            val aurora1 = Brush.radialGradient(
                colors = listOf(primary.copy(alpha = blobAlpha), Color.Transparent),
                center = Offset.Zero,
                radius = r,
            )
            // Each brush radius must equal its drawCircle radius so the gradient reaches
            // transparent exactly at the circle's edge.
            val aurora2 = Brush.radialGradient(
                colors = listOf(secondary.copy(alpha = blobAlpha * 0.85f), Color.Transparent),
                center = Offset.Zero,
                radius = r * 0.9f,
            )
            val aurora3 = Brush.radialGradient(
                colors = listOf(tertiary.copy(alpha = blobAlpha * 0.70f), Color.Transparent),
                center = Offset.Zero,
                radius = r * 0.8f,
            )
            val flat = Brush.verticalGradient(
                colors = listOf(primary.copy(alpha = blobAlpha * 0.55f), Color.Transparent),
                startY = 0f,
                endY = h * 0.6f,
            )

            onDrawBehind {
                drawRect(color = base)
                // Checked before midTier, so a device flagged as both gets only the flat gradient.
                if (lowTier) {
                    // Cheap fallback — single vertical gradient, no infinite loop.
                    drawRect(brush = flat)
                    return@onDrawBehind
                }
                // With no running phase, the blobs freeze at 0.12 of the loop, about 0.75 rad.
                // Every frequency multiplier on t is a whole number, so positions at t = 2π match
                // those at t = 0 and the Restart jump from 1 back to 0 is invisible.
                val t = (phase?.value ?: 0.12f) * TWO_PI

                // Blob 1 — top region, drift sin/cos.
                translate(
                    left = w * (0.25f + 0.12f * sin(t)),
                    top = h * (0.18f + 0.08f * cos(t)),
                ) {
                    // Brush and circle are both centered at the translated origin, so translate
                    // alone positions the blob.
                    drawCircle(brush = aurora1, radius = r, center = Offset.Zero)
                }

                // Blob 2 — right region, phase-shifted.
                translate(
                    left = w * (0.80f + 0.10f * cos(t + 1.7f)),
                    top = h * (0.35f + 0.10f * sin(t * 2f + 0.6f)),
                ) {
                    drawCircle(brush = aurora2, radius = r * 0.9f, center = Offset.Zero)
                }

                // Mid tier stops after two blobs.
                if (midTier) return@onDrawBehind

                // Blob 3 — bottom region, gentler drift.
                translate(
                    left = w * (0.45f + 0.15f * sin(t * 2f + 2.4f)),
                    top = h * (0.92f + 0.06f * cos(t + 0.9f)),
                ) {
                    drawCircle(brush = aurora3, radius = r * 0.8f, center = Offset.Zero)
                }
            }
        }
    }
    return drawWithCache(drawBlock)
}

/**
 * Convenience [Box] wrapper so `AuroraBox { content }` replaces a plain `Box { content }`
 * with the aurora background applied.
 */
@Composable
fun AuroraBox(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier.auroraBackground(),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

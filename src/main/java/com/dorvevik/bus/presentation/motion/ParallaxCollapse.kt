/*
 * Adds a scroll-linked drift and fade to a header through one graphics layer, or returns the
 * modifier unchanged when motion is off.
 */
package com.dorvevik.bus.presentation.motion

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Parallax header: as the content scrolls by [progress] pixels, the element moves at half the
 * scroll speed and fades out over its own height. [progress] is read only in the graphics layer,
 * so scrolling redraws without recomposing. With motion off the element scrolls plainly.
 */
@Composable
fun Modifier.parallaxCollapse(progress: () -> Float): Modifier {
    if (!LocalMotion.current.animate) return this
    return graphicsLayer {
        val offset = progress().coerceAtLeast(0f)
        translationY = offset * 0.5f
        // For example, with height 200 px and progress 50, translationY is 25 and alpha is 0.75.
        // The height is floored at 1 px so the division never divides by zero.
        alpha = (1f - offset / size.height.coerceAtLeast(1f)).coerceIn(0f, 1f)
    }
}

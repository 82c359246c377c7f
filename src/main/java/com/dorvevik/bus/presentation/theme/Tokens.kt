/*
 * Design tokens for the Compose UI: shared easing curves, a spacing scale and the minimum touch
 * size, kept in plain objects so every screen reads the same values rather than literals.
 */
package com.dorvevik.bus.presentation.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Easing curves shared by the app's transitions. */
object Motion {
    /** Decelerating curve for things entering the screen. */
    val easeOut: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

    /** Symmetric curve for things moving or leaving. */
    val easeInOut: Easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
}

/** Spacing scale used for paddings and gaps. */
object Spacing {
    /**
     * Every step is a multiple of 4 dp, rising from 4 to 32.
     */
    val xs: Dp = 4.dp
    val sm: Dp = 8.dp
    val md: Dp = 16.dp
    val lg: Dp = 24.dp
    val xl: Dp = 32.dp
}

/** Fixed sizes of interactive elements. */
object Sizing {
    /** Minimum touch target (Material guideline). */
    val touchTarget: Dp = 48.dp
}

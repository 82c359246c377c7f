/*
 * Publishes a MotionEnv down the composition for composables such as parallaxCollapse; because it
 * is static, replacing the value recomposes the whole provided subtree.
 */
package com.dorvevik.bus.presentation.motion

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The current [MotionEnv]; outside a provider every kind of motion is allowed. */
val LocalMotion: ProvidableCompositionLocal<MotionEnv> = staticCompositionLocalOf {
    MotionEnv(reduceMotion = false, lowTier = false, appActive = true)
}

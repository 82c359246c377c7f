package com.dorvevik.bus.presentation.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.presentation.motion.LocalMotion
import com.dorvevik.bus.presentation.theme.Motion
import kotlinx.coroutines.delay

/**
 * Fades and slides [content] in after `index × 60 ms`, so blocks with rising indices enter one
 * after another. With motion off the content shows at once.
 */
@Composable
fun Staggered(index: Int, content: @Composable () -> Unit) {
    val animate = LocalMotion.current.animate
    val shown = remember { Animatable(if (animate) 0f else 1f) }
    LaunchedEffect(animate) {
        if (animate) {
            delay(index * 60L)
            shown.animateTo(1f, tween(320, easing = Motion.easeOut))
        } else {
            shown.snapTo(1f)
        }
    }
    Box(
        Modifier.graphicsLayer {
            alpha = shown.value
            translationY = (1f - shown.value) * 16.dp.toPx()
        },
    ) { content() }
}

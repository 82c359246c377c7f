/*
 * Draws a bus seat plan on a Canvas in which seats fill in order as an occupancy percentage rises.
 * The percentage is clamped to a 0–1 fraction that drives an Animatable. A LaunchedEffect animates
 * or snaps that value whenever the target or the motion setting changes. Each draw reads the
 * animated value, multiplies it by the seat count and colours every seat whose index falls below
 * that product. Theme colours are read before the Canvas because the draw lambda is not
 * composable.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dorvevik.bus.presentation.motion.MotionEnv
import com.dorvevik.bus.presentation.motion.LocalMotion

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Ilustración abstracta de un autobús (Canvas) que se rellena con la
 * [percentage] de forma animada. Mientras la ocupación es baja se ve casi
 * vacío; al subir se van llenando los asientos. Respeta reducir-movimiento.
 */
@Composable
fun BusIllustration(
    percentage: Float,
    modifier: Modifier = Modifier,
    width: Dp = 44.dp,
    height: Dp = 76.dp,
    bodyColor: Color = MaterialTheme.colorScheme.primary,
    occupiedColor: Color = MaterialTheme.colorScheme.error,
    seats: Int = 20,
) {
    val motion: MotionEnv = LocalMotion.current
    // Out-of-range percentages are clamped, so 130 becomes 1f and -5 becomes 0f.
    val target = (percentage / 100f).coerceIn(0f, 1f)

    // remember keeps one Animatable across recompositions. It starts at 0 so the first appearance
    // animates from empty, or starts directly at the target when motion is off.
    val progress = remember { Animatable(if (motion.animate) 0f else target) }
    // Keying on motion.animate as well means that switching motion off mid-animation restarts the
    // effect and snaps to the target.
    LaunchedEffect(target, motion.animate) {
        if (motion.animate) {
            progress.animateTo(target, tween(700, easing = FastOutSlowInEasing))
        } else {
            progress.snapTo(target)
        }
    }

    val shellColor = MaterialTheme.colorScheme.surfaceVariant
    val emptySeat = MaterialTheme.colorScheme.surface
    val seatOutline = MaterialTheme.colorScheme.outline
    val windowColor = lerp(bodyColor, Color.Black, 0.55f)
    // Two seats per row, rounded up: 20 seats give 10 rows and 5 seats give 3.
    val rows = ceil(seats / 2f).toInt()
    // Built from target rather than the animated value, so the accessibility text always states
    // the final occupancy.
    val description = "Ocupación ${(target * 100).roundToInt()} por ciento"

    Canvas(modifier.size(width, height).semantics { contentDescription = description }) {
        val w = size.width
        val h = size.height

        // Carrocería.
        drawRoundRect(
            color = shellColor,
            topLeft = Offset.Zero,
            size = Size(w, h),
            cornerRadius = CornerRadius(w * 0.28f),
        )
        // Draws the body-coloured outline over the filled shell.
        drawRoundRect(
            color = bodyColor,
            topLeft = Offset.Zero,
            size = Size(w, h),
            cornerRadius = CornerRadius(w * 0.28f),
            style = Stroke(width = w * 0.07f),
        )

        // Luneta delantera.
        drawRoundRect(
            color = windowColor,
            topLeft = Offset(w * 0.12f, h * 0.03f),
            size = Size(w * 0.76f, h * 0.09f),
            cornerRadius = CornerRadius(w * 0.08f),
        )

        // Asientos, de delante hacia atrás (pasillo central, dos por fila).
        val gridTop = h * 0.17f
        val gridHeight = h * 0.78f
        val rowH = gridHeight / rows
        val seatW = w * 0.30f
        // Capped at the seat width so seats are never taller than they are wide when rows are
        // tall.
        val seatH = (rowH * 0.7f).coerceAtMost(seatW)
        // This value can be fractional. At 50% of 20 seats it is 10, so indices 0–9 are filled. At
        // 52% it is 10.4, so index 10 fills as well.
        val occupied = progress.value * seats

        for (i in 0 until seats) {
            // Seats are numbered row by row, so seats 0 and 1 share the front row, left then
            // right.
            val row = i / 2
            val col = i % 2
            val x = if (col == 0) w * 0.14f else w - w * 0.14f - seatW
            // Centres the seat vertically within its row band.
            val y = gridTop + row * rowH + (rowH - seatH) / 2f
            val isOcc = i < occupied
            drawRoundRect(
                color = if (isOcc) occupiedColor else emptySeat,
                topLeft = Offset(x, y),
                size = Size(seatW, seatH),
                cornerRadius = CornerRadius(seatW * 0.28f),
            )
            // Only empty seats get an outline, which keeps them visible against the shell.
            if (!isOcc) {
                drawRoundRect(
                    color = seatOutline,
                    topLeft = Offset(x, y),
                    size = Size(seatW, seatH),
                    cornerRadius = CornerRadius(seatW * 0.28f),
                    style = Stroke(width = 0.8f),
                )
            }
        }
    }
}

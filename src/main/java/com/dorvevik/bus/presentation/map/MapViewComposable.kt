// STAND-IN for the map renderer: the real map SDK (tiles, camera, native markers) can't be had
// here. This file draws the same inputs as plain shapes on a flat projection: the route as a
// line, stops, buses and the user as clickable markers, so screens and tests work without it.
package com.dorvevik.bus.presentation.map

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.domain.brand.BusStyle
import com.dorvevik.bus.presentation.theme.parseHexColor
import com.dorvevik.bus.util.LatLng
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** How a bus is drawn on the map. */
enum class BusMapState { Normal, Full, Arriving }

/** Map states from occupancies keyed by plate: a full bus is [BusMapState.Full], others normal. */
fun Map<String, OccupancyDto>.busStatesFrom(): Map<String, BusMapState> =
    mapValues { (_, occupancy) -> if (occupancy.isFull) BusMapState.Full else BusMapState.Normal }

/** Equirectangular projection that fits the bounding box of [points] into [w]×[h] px minus [pad]. */
private class Projection(points: List<LatLng>, w: Float, h: Float, pad: Float) {
    /**
     * The minimum span applies to both axes in degrees, after longitude is scaled by cosLat. It
     * also keeps the scale finite when all points coincide or the list is empty.
     */
    private val minSpan = 0.002 // about 200 m, so a single point still gets a sensible frame
    /**
     * midLat and midLng are the centre of the bounding box, not the mean of the points. Latitudes
     * -34.6 and -34.5 give -34.55. With no points, both fall back to 0.
     */
    private val midLat = points.map { it.latitude }.let { (it.minOrNull() ?: 0.0) + (it.maxOrNull() ?: 0.0) } / 2
    private val midLng = points.map { it.longitude }.let { (it.minOrNull() ?: 0.0) + (it.maxOrNull() ?: 0.0) } / 2
    /**
     * A degree of longitude shrinks by the cosine of the latitude. The floor of 0.01 keeps the
     * factor positive even at the poles.
     */
    private val cosLat = cos(Math.toRadians(midLat)).coerceAtLeast(0.01)
    /**
     * The longitude span is converted to latitude-equivalent units. At latitude 60, cosLat is 0.5,
     * so 0.01 degrees of longitude counts as 0.005, the same as 0.005 degrees of latitude.
     */
    private val spanX = max(((points.maxOfOrNull { it.longitude } ?: 0.0) - (points.minOfOrNull { it.longitude } ?: 0.0)) * cosLat, minSpan)
    private val spanY = max((points.maxOfOrNull { it.latitude } ?: 0.0) - (points.minOfOrNull { it.latitude } ?: 0.0), minSpan)
    /**
     * One scale for both axes keeps shapes undistorted, and the tighter axis decides it. For
     * example, 400 × 800 px with 40 px padding and spans of 0.01 × 0.02 gives min(320/0.01,
     * 720/0.02) = min(32000, 36000) = 32000 px per unit. coerceAtLeast keeps the scale positive
     * when the padding exceeds the view.
     */
    private val scale = min((w - 2 * pad).coerceAtLeast(1f) / spanX, (h - 2 * pad).coerceAtLeast(1f) / spanY)
    /**
     * The box centre maps to the view centre, so leftover space is split evenly on both sides.
     * at() subtracts the latitude term from cy because screen y grows downward while latitude
     * grows upward.
     */
    private val cx = w / 2.0
    private val cy = h / 2.0

    /** Screen position of [p], in px. */
    fun at(p: LatLng): Offset = Offset(
        (cx + (p.longitude - midLng) * cosLat * scale).toFloat(),
        (cy - (p.latitude - midLat) * scale).toFloat(),
    )
}

/**
 * The map (stand-in): [stops] when [showStops], [buses] coloured by [palette] and [busStates]
 * (keyed by plate), the [routePath] line and the [userLocation] dot, framed to fit them all.
 * Tapping a stop or a bus calls [onStopSelected] or [onBusSelected]; the selected ones are drawn
 * larger.
 */
@Composable
fun MapViewComposable(
    modifier: Modifier,
    userLocation: LatLng?,
    showStops: Boolean,
    selectedStop: StopDto?,
    onStopSelected: (StopDto) -> Unit,
    selectedBus: BusSummaryDto?,
    onBusSelected: (BusSummaryDto) -> Unit,
    stops: List<StopDto>,
    buses: List<BusSummaryDto>,
    routePath: List<LatLng>? = null,
    busStates: Map<String, BusMapState> = emptyMap(),
    palette: BusStyle,
) {
    val colors = MaterialTheme.colorScheme
    // The bus body and accent colours come from the style's hex strings, with the theme's primary
    // and secondary passed as fallbacks.
    val body = parseHexColor(palette.bodyColor, colors.primary)
    val accent = parseHexColor(palette.accentColor, colors.secondary)
    // Hidden stops are also left out of the framing, so turning stops off lets the view fit just
    // the buses, route and user.
    val shownStops = if (showStops) stops else emptyList()
    // Every drawn item adds its points here, so the projection frames them all. With nothing to
    // show, the frame is a minimum-span box around latitude 0, longitude 0.
    val points = buildList {
        shownStops.forEach { add(LatLng(it.latitude, it.longitude)) }
        buses.forEach { add(LatLng(it.latitude, it.longitude)) }
        routePath?.let { addAll(it) }
        userLocation?.let { add(it) }
    }
    BoxWithConstraints(modifier.background(colors.surfaceVariant).clipToBounds()) {
        val density = LocalDensity.current
        // Unbounded constraints, such as inside a scrolling parent, fall back to 360 dp in px, so
        // the projection still gets a finite size.
        val w = if (constraints.hasBoundedWidth) constraints.maxWidth.toFloat() else with(density) { 360.dp.toPx() }
        val h = if (constraints.hasBoundedHeight) constraints.maxHeight.toFloat() else with(density) { 360.dp.toPx() }
        // A 40 dp inset is larger than half of the largest marker (36 dp), so markers at the edge
        // of the frame stay fully inside the view.
        val pad = with(density) { 40.dp.toPx() }
        // The projection is rebuilt only when its keys change: the point list, the pixel width and
        // height, or the padding.
        val projection = remember(points, w, h, pad) { Projection(points, w, h, pad) }

        // A route with fewer than two points draws no line, but its points still take part in the
        // framing.
        if (routePath != null && routePath.size >= 2) {
            Canvas(Modifier.fillMaxSize()) {
                val path = Path()
                // Points are joined in list order. The first point moves the pen, and each later
                // point extends the line from the previous one.
                routePath.forEachIndexed { i, p ->
                    val o = projection.at(p)
                    if (i == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y)
                }
                // The stroke is 5 dp wide, with round caps and joins, in primary at 80% alpha.
                drawPath(path, colors.primary.copy(alpha = 0.8f), style = Stroke(5.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }
        // Stops are composed before buses and the user dot, so later markers sit on top where they
        // overlap.
        shownStops.forEach { stop ->
            val selected = stop.id == selectedStop?.id
            // The selected stop is drawn at 24 dp, filled with primary and ringed 3 dp in
            // onPrimary. Other stops are 16 dp surface dots with a 2 dp primary ring.
            Marker(
                center = projection.at(LatLng(stop.latitude, stop.longitude)),
                size = if (selected) 24.dp else 16.dp,
                shape = CircleShape,
                fill = if (selected) colors.primary else colors.surface,
                ring = if (selected) colors.onPrimary else colors.primary,
                ringWidth = if (selected) 3.dp else 2.dp,
                description = "Parada ${stop.name}",
                onClick = { onStopSelected(stop) },
            )
        }
        // A bus's state is looked up in busStates by plate. A missing plate falls back to the
        // bus's own isFull flag, so Arriving can only come from the map.
        buses.forEach { bus ->
            val state = busStates[bus.plate] ?: if (bus.isFull) BusMapState.Full else BusMapState.Normal
            // Selection requires both id and plate to match.
            val selected = bus.id == selectedBus?.id && bus.plate == selectedBus.plate
            // A full bus is grey regardless of the style. Arriving gets a 3 dp secondary ring that
            // takes precedence over the selection ring. Otherwise, selection gives a 3 dp
            // onSurface ring and a size of 36 dp instead of 30 dp.
            Marker(
                center = projection.at(LatLng(bus.latitude, bus.longitude)),
                size = if (selected) 36.dp else 30.dp,
                shape = RoundedCornerShape(8.dp),
                fill = if (state == BusMapState.Full) Color.Gray else body,
                ring = if (state == BusMapState.Arriving) colors.secondary else if (selected) colors.onSurface else accent,
                ringWidth = if (state == BusMapState.Arriving || selected) 3.dp else 1.5.dp,
                description = "Bus ${bus.plate}",
                onClick = { onBusSelected(bus) },
            ) {
                // The white bus icon has no description, because the marker already announces the
                // bus by plate.
                Icon(Icons.Filled.DirectionsBus, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            }
        }
        // The user dot is passed no click handler, so it is not clickable. It is composed last, so
        // it draws above stops and buses.
        userLocation?.let {
            Marker(
                center = projection.at(it),
                size = 18.dp,
                shape = CircleShape,
                fill = Color(0xFF1E88E5),
                ring = Color.White,
                ringWidth = 3.dp,
                description = "Tu ubicación",
                onClick = null,
            )
        }
    }
}

/** One marker of [size] centred on [center] (px), described as [description] for accessibility. */
@Composable
private fun Marker(
    center: Offset,
    size: Dp,
    shape: Shape,
    fill: Color,
    ring: Color,
    ringWidth: Dp,
    description: String,
    onClick: (() -> Unit)?,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // Half the marker size in px is used to shift the box, so its centre, not its top-left corner,
    // lands on center.
    val half = with(LocalDensity.current) { size.toPx() / 2 }
    // The lambda offset is applied at placement time, in px. The size, shaped background and
    // border follow. Clicking is added only when onClick is not null, and the description is
    // always set.
    Box(
        modifier = Modifier
            .offset { IntOffset((center.x - half).roundToInt(), (center.y - half).roundToInt()) }
            .size(size)
            .background(fill, shape)
            .border(ringWidth, ring, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
        content = content,
    )
}

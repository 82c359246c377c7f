// Stub backend: a stand-in for the app's real backend (https://transit-api.example/api/v1, which can't
// be had here), for tests and local runs. This file holds its geometry: haversine distances, a route
// path buses move along, and the Google encoded-polyline format.
package stubs

import kotlin.math.*

data class LatLng(val lat: Double, val lng: Double)

private const val EARTH_RADIUS_M = 6_371_000.0

/** Great-circle distance in metres. */
fun haversineM(a: LatLng, b: LatLng): Double {
    val dLat = Math.toRadians(b.lat - a.lat)
    val dLng = Math.toRadians(b.lng - a.lng)
    val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).pow(2)
    return 2 * EARTH_RADIUS_M * asin(sqrt(min(1.0, h)))
}

/** A polyline through [points]; positions are given as metres from its start. */
class RoutePath(val points: List<LatLng>) {
    private val cum = DoubleArray(points.size).also { c ->
        for (i in 1 until points.size) c[i] = c[i - 1] + haversineM(points[i - 1], points[i])
    }
    val length: Double get() = cum.lastOrNull() ?: 0.0

    /** The point [offset] metres along the path (wrapped into 0 until length). */
    fun at(offset: Double): LatLng {
        if (points.size < 2 || length <= 0.0) return points.first()
        val d = (offset % length + length) % length
        var i = 1
        while (i < points.size - 1 && cum[i] < d) i++
        val seg = cum[i] - cum[i - 1]
        val t = if (seg > 0) ((d - cum[i - 1]) / seg).coerceIn(0.0, 1.0) else 0.0
        val a = points[i - 1]; val b = points[i]
        return LatLng(a.lat + (b.lat - a.lat) * t, a.lng + (b.lng - a.lng) * t)
    }

    /** The offset of the path point nearest [p] (flat-earth projection on each segment). */
    fun project(p: LatLng): Double {
        var best = 0.0
        var bestDist = Double.MAX_VALUE
        val kx = cos(Math.toRadians(p.lat))
        for (i in 1 until points.size) {
            val a = points[i - 1]; val b = points[i]
            val dx = (b.lng - a.lng) * kx; val dy = b.lat - a.lat
            val len2 = dx * dx + dy * dy
            val t = if (len2 > 0) (((p.lng - a.lng) * kx * dx + (p.lat - a.lat) * dy) / len2).coerceIn(0.0, 1.0) else 0.0
            val dist = haversineM(p, LatLng(a.lat + (b.lat - a.lat) * t, a.lng + (b.lng - a.lng) * t))
            if (dist < bestDist) { bestDist = dist; best = cum[i - 1] + t * (cum[i] - cum[i - 1]) }
        }
        return best
    }
}

/** Google's encoded-polyline algorithm: 1e5 precision, deltas, zigzag, 5-bit chunks + 63. */
fun encodePolyline(points: List<LatLng>): String {
    val sb = StringBuilder()
    var prevLat = 0L
    var prevLng = 0L
    fun put(delta: Long) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) { sb.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar()); v = v shr 5 }
        sb.append((v + 63).toInt().toChar())
    }
    for (p in points) {
        val lat = Math.round(p.lat * 1e5)
        val lng = Math.round(p.lng * 1e5)
        put(lat - prevLat); put(lng - prevLng)
        prevLat = lat; prevLng = lng
    }
    return sb.toString()
}

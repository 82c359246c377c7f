/*
 * Turns an encoded polyline string into a list of points, keeping running latitude and longitude
 * sums in hundred-thousandths of a degree to which each decoded delta is added.
 */
package com.dorvevik.bus.util

/** Decodes a path in Google's encoded-polyline format (1e5 precision) into its points. */
fun decodePolyline(encoded: String): List<LatLng> {
    val points = mutableListOf<LatLng>()
    var index = 0
    var lat = 0
    var lng = 0
    // Each point is two zig-zag encoded deltas (latitude, then longitude) in 5-bit chunks.
    fun nextDelta(): Int {
        var result = 0
        var shift = 0
        var b: Int
        do {
            // Subtracting 63 maps each character to a 6-bit value: the low 5 bits are data, and
            // bit 0x20 says another chunk follows.
            b = encoded[index++].code - 63
            result = result or ((b and 0x1f) shl shift)
            shift += 5
        } while (b >= 0x20 && index < encoded.length)
        // The low bit carries the sign, for example result 3 gives (1).inv() = -2, while result 2
        // gives 1.
        return if (result and 1 != 0) (result shr 1).inv() else result shr 1
    }
    while (index < encoded.length) {
        lat += nextDelta()
        // A trailing latitude with no longitude after it is dropped, so the reader never goes past
        // the end of the string.
        if (index >= encoded.length) break
        lng += nextDelta()
        points += LatLng(lat / 1e5, lng / 1e5)
    }
    return points
}

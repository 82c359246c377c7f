/*
 * Reads the device's position from Android's location service without waiting for a new fix: it
 * only looks at the fixes each provider has already cached.
 */
package com.dorvevik.bus.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location

/** The device's position, from Android's location service. */
class LocationManager(context: Context) {
    private val system = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager

    /** The newest last-known fix of any provider, or null when there is none (or no permission). */
    @SuppressLint("MissingPermission")
    fun lastLocation(): LatLng? = runCatching {
        // Only enabled providers are asked, and the fix with the largest timestamp wins; any
        // exception, such as a missing permission, becomes null through runCatching.
        system.getProviders(true)
            .mapNotNull { system.getLastKnownLocation(it) }
            .maxByOrNull(Location::getTime)
            ?.let { LatLng(it.latitude, it.longitude) }
    }.getOrNull()
}

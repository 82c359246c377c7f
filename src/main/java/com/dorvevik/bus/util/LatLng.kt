package com.dorvevik.bus.util

/** A geographic point in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)

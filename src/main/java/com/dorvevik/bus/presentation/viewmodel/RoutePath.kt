/*
 * Shared by the view models: the offline message, and a route lookup that turns the polyline of
 * the server's first route into map points.
 */
package com.dorvevik.bus.presentation.viewmodel

import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.LatLng
import com.dorvevik.bus.util.decodePolyline

/** Message shown when the server can't be reached. */
internal const val OFFLINE_MESSAGE = "No se pudo conectar con el servidor"

/** The path of the bus's first route, or null when it can't be had or is empty. */
internal suspend fun BusRepository.routePath(plate: String): List<LatLng>? {
    val result = getBusRoute(plate) as? ApiResult.Success ?: return null
    val points = result.data.data.routes.firstOrNull()?.overviewPolyline?.points.orEmpty()
    // A polyline that throws while decoding, or decodes to nothing, yields null, so callers fall
    // back to a path of their own.
    return runCatching { decodePolyline(points) }.getOrNull()?.takeIf { it.isNotEmpty() }
}

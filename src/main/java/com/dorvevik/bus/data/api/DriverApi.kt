/*
 * Posts the driver's actions. Neither call names a bus; only the stop id or the full flag goes in
 * the body, next to the session's bearer token. Both return the server's whole response inside an
 * ApiResult.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.data.model.ArrivedRequest
import com.dorvevik.bus.data.model.ArrivedResponse
import com.dorvevik.bus.data.model.OccupancyRequest
import com.dorvevik.bus.data.model.OccupancyResponse
import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod

/** The driver's own bus: the stop it reached (notifies who requested it) and whether it is full. */
class DriverApi(private val client: HttpClient) {
    suspend fun arrived(stopId: Int): ApiResult<ArrivedResponse> =
        safeCall { client.call(HttpMethod.Post, "/driver/arrived") { setBody(ArrivedRequest(stopId)) } }

    suspend fun setOccupancy(isFull: Boolean): ApiResult<OccupancyResponse> =
        safeCall { client.call(HttpMethod.Post, "/driver/occupancy") { setBody(OccupancyRequest(isFull)) } }
}

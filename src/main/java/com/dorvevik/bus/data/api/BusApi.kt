/*
 * Reads bus data with GET requests; calls about one bus carry its plate in the path. Most methods
 * return the server's whole response, decoded as the type in the signature. The live list and the
 * occupancy list are instead unwrapped from their data field, and a missing list there becomes a
 * failure.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.data.model.BusCatalogResponse
import com.dorvevik.bus.data.model.BusDetailResponse
import com.dorvevik.bus.data.model.BusRouteResponse
import com.dorvevik.bus.data.model.BusStopsResponse
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.DataResponse
import com.dorvevik.bus.data.model.EtaResponse
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.model.OccupancyResponse
import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart

/** Buses: catalogue, live positions, one bus, its stops, route, occupancy and ETA to a stop. */
class BusApi(private val client: HttpClient) {
    /**
     * Percent-encodes the plate so it stays one path segment; "ABC 123" becomes
     * "/buses/ABC%20123".
     */
    private fun bus(plate: String) = "/buses/${plate.encodeURLPathPart()}"

    /**
     * The type argument of call is inferred from the declared return type.
     */
    suspend fun getBuses(): ApiResult<BusCatalogResponse> = safeCall { client.call(HttpMethod.Get, "/buses") }

    suspend fun getLiveBuses(): ApiResult<List<BusSummaryDto>> = safeCall {
        client.call<DataResponse<List<BusSummaryDto>>>(HttpMethod.Get, "/buses/live").requireData()
    }

    suspend fun getAllOccupancy(): ApiResult<List<OccupancyDto>> = safeCall {
        client.call<DataResponse<List<OccupancyDto>>>(HttpMethod.Get, "/buses/occupancy").requireData()
    }

    suspend fun getBusDetail(plate: String): ApiResult<BusDetailResponse> =
        safeCall { client.call(HttpMethod.Get, bus(plate)) }

    suspend fun getBusStops(plate: String): ApiResult<BusStopsResponse> =
        safeCall { client.call(HttpMethod.Get, "${bus(plate)}/stops") }

    suspend fun getBusRoute(plate: String): ApiResult<BusRouteResponse> =
        safeCall { client.call(HttpMethod.Get, "${bus(plate)}/route") }

    suspend fun getBusOccupancy(plate: String): ApiResult<OccupancyResponse> =
        safeCall { client.call(HttpMethod.Get, "${bus(plate)}/occupancy") }

    /**
     * The stop id is sent as a query parameter: plate "X1" with stop 42 requests
     * "/buses/X1/eta?stop_id=42".
     */
    suspend fun getEta(plate: String, stopId: Int): ApiResult<EtaResponse> =
        safeCall { client.call(HttpMethod.Get, "${bus(plate)}/eta?stop_id=$stopId") }
}

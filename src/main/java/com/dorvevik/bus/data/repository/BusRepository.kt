/*
 * Passes bus queries straight to BusApi and returns its ApiResult unchanged; only the occupancy
 * list is reshaped. getOccupancyByPlate keys that list by plate, so entries for "A1" and "B2" give
 * a map with those two keys. A repeated plate keeps its last entry, and failures pass through as
 * they are.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.data.api.BusApi
import com.dorvevik.bus.data.model.BusCatalogResponse
import com.dorvevik.bus.data.model.BusDetailResponse
import com.dorvevik.bus.data.model.BusRouteResponse
import com.dorvevik.bus.data.model.BusStopsResponse
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.EtaResponse
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.model.OccupancyResponse
import com.dorvevik.bus.util.ApiResult

/** Buses of the organisation; every call goes to BusApi. */
class BusRepository(
    private val api: BusApi,
) {
    suspend fun getBuses(): ApiResult<BusCatalogResponse> = api.getBuses()

    suspend fun getLiveBuses(): ApiResult<List<BusSummaryDto>> = api.getLiveBuses()

    /** Occupancy of every bus, by plate. */
    suspend fun getOccupancyByPlate(): ApiResult<Map<String, OccupancyDto>> =
        when (val result = api.getAllOccupancy()) {
            is ApiResult.Success -> ApiResult.Success(result.data.associateBy { it.plate })
            is ApiResult.HttpError -> result
            is ApiResult.NetworkError -> result
        }

    /**
     * BusApi percent-encodes the plate, so a raw plate can be passed here.
     */
    suspend fun getBusDetail(plate: String): ApiResult<BusDetailResponse> = api.getBusDetail(plate)

    suspend fun getBusStops(plate: String): ApiResult<BusStopsResponse> = api.getBusStops(plate)

    suspend fun getBusRoute(plate: String): ApiResult<BusRouteResponse> = api.getBusRoute(plate)

    suspend fun getBusOccupancy(plate: String): ApiResult<OccupancyResponse> = api.getBusOccupancy(plate)

    /**
     * BusApi sends the stop id as the stop_id query parameter.
     */
    suspend fun getEta(plate: String, stopId: Int): ApiResult<EtaResponse> = api.getEta(plate, stopId)
}

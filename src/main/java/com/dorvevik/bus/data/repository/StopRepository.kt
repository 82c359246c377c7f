/*
 * Passes the stop list request straight to StopApi and returns its ApiResult unchanged, with no
 * caching.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.data.api.StopApi
import com.dorvevik.bus.data.model.StopsResponse
import com.dorvevik.bus.util.ApiResult

class StopRepository(
    private val api: StopApi,
) {
    suspend fun getStops(): ApiResult<StopsResponse> {
        return api.getStops()
    }
}

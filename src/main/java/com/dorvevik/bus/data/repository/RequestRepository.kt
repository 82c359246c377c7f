/*
 * Wraps the request API and mirrors the user's single active bus request into AppSettings, so it
 * can be read back without a network call. createRequest and deleteRequest write that state only
 * on ApiResult.Success, so a failed call leaves the stored values unchanged; the other calls pass
 * their results straight through.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.data.api.RequestApi
import com.dorvevik.bus.data.model.CreateRequestResponse
import com.dorvevik.bus.data.model.DeleteRequestResponse
import com.dorvevik.bus.data.model.ListRequestsResponse
import com.dorvevik.bus.data.model.QRPayload
import com.dorvevik.bus.data.model.QrValidateData
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings

class RequestRepository(
    private val api: RequestApi,
    private val settings: AppSettings,
) {
    suspend fun getMyRequests(): ApiResult<ListRequestsResponse> {
        return api.getMyRequests()
    }

    /**
     * On success stores the returned id together with the given bus and stop; e.g.
     * createRequest(3, 12) succeeding with request id 40 leaves the stored triple (40, 3, 12).
     */
    suspend fun createRequest(busId: Int, stopId: Int): ApiResult<CreateRequestResponse> {
        val result = api.createRequest(busId, stopId)
        if (result is ApiResult.Success) {
            // Remember the active request locally; -1 when the response carries no id
            val data = result.data.data
            val reqId = data?.request?.id ?: -1
            settings.activeRequestId = reqId
            settings.activeRequestBusId = busId
            settings.activeRequestStopId = stopId
        }
        return result
    }

    /**
     * Clears all three stored values on success, without checking that busId matches the stored
     * bus.
     */
    suspend fun deleteRequest(busId: Int): ApiResult<DeleteRequestResponse> {
        val result = api.deleteRequest(busId)
        if (result is ApiResult.Success) {
            // -1 marks that there is no active request
            settings.activeRequestId = -1
            settings.activeRequestBusId = -1
            settings.activeRequestStopId = -1
        }
        return result
    }

    /**
     * Returns (requestId, busId, stopId) as last stored, which is (-1, -1, -1) after a successful
     * delete.
     */
    fun getActiveRequest(): Triple<Int, Int, Int> {
        return Triple(
            settings.activeRequestId,
            settings.activeRequestBusId,
            settings.activeRequestStopId,
        )
    }

    suspend fun validateQr(payload: QRPayload): ApiResult<QrValidateData> {
        return api.validateQr(payload)
    }
}

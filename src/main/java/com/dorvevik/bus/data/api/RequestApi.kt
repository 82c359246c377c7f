/*
 * Sends the passenger's stop requests and the driver's QR check through call and safeCall.
 * Listing, creating and deleting return the server's whole response. The QR check unwraps its
 * verdict from the data field and fails when that field is missing.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.data.model.CreateRequestResponse
import com.dorvevik.bus.data.model.DataResponse
import com.dorvevik.bus.data.model.DeleteRequestResponse
import com.dorvevik.bus.data.model.ListRequestsResponse
import com.dorvevik.bus.data.model.QRPayload
import com.dorvevik.bus.data.model.QrValidateData
import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Stop requests of the signed-in passenger, and the driver's access-QR check. */
class RequestApi(private val client: HttpClient) {
    /**
     * A private body type that writes snake_case keys: bus 3 with stop 8 serialises to
     * {"bus_id":3,"stop_id":8}.
     */
    @Serializable
    private data class CreateRequestBody(@SerialName("bus_id") val busId: Int, @SerialName("stop_id") val stopId: Int)

    suspend fun getMyRequests(): ApiResult<ListRequestsResponse> = safeCall { client.call(HttpMethod.Get, "/requests") }

    suspend fun createRequest(busId: Int, stopId: Int): ApiResult<CreateRequestResponse> = safeCall {
        client.call(HttpMethod.Post, "/requests") { setBody(CreateRequestBody(busId, stopId)) }
    }

    /**
     * Addressed by bus id alone; no stop is given.
     */
    suspend fun deleteRequest(busId: Int): ApiResult<DeleteRequestResponse> =
        safeCall { client.call(HttpMethod.Delete, "/requests/bus/$busId") }

    suspend fun validateQr(payload: QRPayload): ApiResult<QrValidateData> = safeCall {
        client.call<DataResponse<QrValidateData>>(HttpMethod.Post, "/qr/validate") { setBody(payload) }.requireData()
    }
}

/*
 * Sends wallet calls through call and safeCall. Each typed reply is unwrapped with requireData, so
 * a reply without data becomes a failure carrying the server's message. Amounts are whole
 * centavos: a balance of 12,500.00 is 1250000.
 */
package com.dorvevik.bus.data.api

import com.dorvevik.bus.data.model.DataResponse
import com.dorvevik.bus.data.model.IssueQrBody
import com.dorvevik.bus.data.model.IssueQrData
import com.dorvevik.bus.data.model.IssueQrResponse
import com.dorvevik.bus.data.model.PayQrBody
import com.dorvevik.bus.data.model.PayQrData
import com.dorvevik.bus.data.model.RechargeData
import com.dorvevik.bus.data.model.RechargeResponse
import com.dorvevik.bus.data.model.WalletInfo
import com.dorvevik.bus.data.model.WalletResponse
import com.dorvevik.bus.util.ApiResult
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The passenger's wallet (amounts in centavos) and the driver's fare charge by QR. */
class WalletApi(private val client: HttpClient) {
    /**
     * Serialised as {"monto_centavos": n}; it is private, so only rechargeMock builds it.
     */
    @Serializable
    private data class RechargeBody(@SerialName("monto_centavos") val montoCentavos: Int)

    suspend fun getWallet(): ApiResult<WalletInfo> = safeCall {
        client.call<WalletResponse>(HttpMethod.Get, "/wallet").let { requireData(it.data, it.message) }
    }

    suspend fun rechargeMock(montoCentavos: Int): ApiResult<RechargeData> = safeCall {
        client.call<RechargeResponse>(HttpMethod.Post, "/wallet/recharge-mock") { setBody(RechargeBody(montoCentavos)) }
            .let { requireData(it.data, it.message) }
    }

    /**
     * A null busId is left out of the JSON body, because apiJson does not write null properties.
     */
    suspend fun issueQr(busId: Int?): ApiResult<IssueQrData> = safeCall {
        client.call<IssueQrResponse>(HttpMethod.Post, "/wallet/qr") { setBody(IssueQrBody(busId)) }
            .let { requireData(it.data, it.message) }
    }

    /**
     * The scanned code text is posted as it is; the reply gives the amount charged and the
     * passenger's new balance.
     */
    suspend fun pay(qr: String): ApiResult<PayQrData> = safeCall {
        client.call<DataResponse<PayQrData>>(HttpMethod.Post, "/wallet/pay") { setBody(PayQrBody(qr)) }.requireData()
    }
}

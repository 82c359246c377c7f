/*
 * Forwards wallet calls to WalletApi and returns each ApiResult unchanged; nothing is cached or
 * stored here.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.data.api.WalletApi
import com.dorvevik.bus.data.model.IssueQrData
import com.dorvevik.bus.data.model.PayQrData
import com.dorvevik.bus.data.model.RechargeData
import com.dorvevik.bus.data.model.WalletInfo
import com.dorvevik.bus.util.ApiResult

class WalletRepository(
    private val api: WalletApi,
) {
    suspend fun getWallet(): ApiResult<WalletInfo> {
        return api.getWallet()
    }

    /**
     * The amount is passed on unchecked, so zero or negative values reach the API as given.
     */
    suspend fun rechargeMock(montoCentavos: Int): ApiResult<RechargeData> {
        return api.rechargeMock(montoCentavos)
    }

    /**
     * busId defaults to null, so callers may omit it.
     */
    suspend fun issueQr(busId: Int? = null): ApiResult<IssueQrData> {
        return api.issueQr(busId)
    }

    suspend fun pay(qr: String): ApiResult<PayQrData> {
        return api.pay(qr)
    }
}

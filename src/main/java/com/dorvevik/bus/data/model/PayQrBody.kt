package com.dorvevik.bus.data.model

import kotlinx.serialization.Serializable

/* ── Pagamento ───────────────────────────────────────────────────────────── */

/** corpo do pagamento por QR */
@Serializable
data class PayQrBody(
    val qr: String                      // string lida do QR
)

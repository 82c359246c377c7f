// STAND-IN for the camera and its QR decoder (a device): it decodes nothing itself and delivers the
// codes it is given, as if the camera had read them, to whatever scanner view is listening.
package com.dorvevik.bus.util

import android.content.Context
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Source of the QR codes the camera reads. */
class QRScannerManager(@Suppress("unused") private val context: Context) {
    /**
     * With no replay, a code delivered while nothing collects is lost; up to 8 codes wait for slow
     * collectors, and beyond that tryEmit returns false and the code is dropped.
     */
    private val _codes = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val codes: SharedFlow<String> = _codes.asSharedFlow()

    /** Hands [code] to the scanner as if the camera had just read it. */
    fun deliver(code: String) {
        // tryEmit never suspends, so deliver can be called from plain non-coroutine code such as a
        // test.
        _codes.tryEmit(code)
    }
}

/*
 * Runs the driver's scanner. Every code, scanned or typed, goes through onQrScanned, which rejects
 * new codes while state is Validating. It then hands the code to validate or charge, depending on
 * mode, and publishes the returned ScanResult in lastResult. Server replies and failures are all
 * mapped to ScanResult variants, so the screen only renders lastResult and shows progress from
 * state.
 */
package com.dorvevik.bus.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvevik.bus.data.model.QRPayload
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.data.repository.WalletRepository
import com.dorvevik.bus.util.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What a scanned code is used for: checking an access pass or charging a fare. */
enum class ScanMode { ACCESS, PAY }

/** Whether a scanned code is being checked with the server. */
sealed class ScanState {
    data object Idle : ScanState()
    data object Validating : ScanState()
}

/** The verdict on the last scanned code. */
sealed class ScanResult {
    data class Valid(val passenger: String?, val message: String) : ScanResult()
    data class Invalid(val message: String) : ScanResult()
    data class Expired(val message: String) : ScanResult()
    data class Error(val message: String) : ScanResult()
    data class Offline(val message: String) : ScanResult()
    /**
     * Both amounts are whole centavos, exactly as returned by walletRepository.pay; no conversion
     * happens here.
     */
    data class Charged(val amountCentavos: Int, val passenger: String?, val balanceCentavos: Int) : ScanResult()
}

/** The driver's QR scanner: checks access passes or charges passengers' payment codes. */
class QRScannerViewModel(
    private val requestRepository: RequestRepository,
    private val walletRepository: WalletRepository,
) : ViewModel() {
    private val _state = MutableStateFlow<ScanState>(ScanState.Idle)
    val state: StateFlow<ScanState> = _state.asStateFlow()

    private val _lastResult = MutableStateFlow<ScanResult?>(null)
    val lastResult: StateFlow<ScanResult?> = _lastResult.asStateFlow()

    /**
     * The scanner starts in access mode.
     */
    private val _mode = MutableStateFlow(ScanMode.ACCESS)
    val mode: StateFlow<ScanMode> = _mode.asStateFlow()

    private val _manualCode = MutableStateFlow("")
    /** The code typed by hand (pay mode). */
    val manualCode: StateFlow<String> = _manualCode.asStateFlow()

    /** Switches between access check and fare charge, dropping the last result. */
    fun setMode(mode: ScanMode) {
        // Changing mode does not cancel a check already running; its result still lands in
        // lastResult when it finishes.
        _mode.value = mode
        _lastResult.value = null
    }

    /** Sends a scanned [code] to the server for the current mode; ignored while one is being checked. */
    fun onQrScanned(code: String) {
        // Validating is set synchronously, before the coroutine starts, so a second scan arriving
        // right after is already rejected. Blank codes are ignored.
        if (_state.value is ScanState.Validating || code.isBlank()) return
        _state.value = ScanState.Validating
        // Cleared first, so a result equal to the previous one still counts as new.
        _lastResult.value = null
        viewModelScope.launch {
            // The mode is read when the call starts, so switching mode mid-check does not change
            // which server call handles this code.
            _lastResult.value = if (_mode.value == ScanMode.PAY) charge(code) else validate(code)
            _state.value = ScanState.Idle
        }
    }

    /** Checks an access pass. */
    private suspend fun validate(code: String): ScanResult =
        when (val result = requestRepository.validateQr(QRPayload(code))) {
            is ApiResult.Success -> with(result.data) {
                // Any status other than valid or expired is treated as invalid. A missing server
                // message falls back to a fixed text.
                when (status) {
                    "valid" -> ScanResult.Valid(passenger, message ?: "Acceso válido")
                    "expired" -> ScanResult.Expired(message ?: "Código vencido")
                    else -> ScanResult.Invalid(message ?: "Código inválido")
                }
            }
            is ApiResult.HttpError -> ScanResult.Error(result.message)
            is ApiResult.NetworkError -> ScanResult.Offline("Sin conexión: no se pudo validar el código")
        }

    /** Charges the fare from a passenger's payment code. */
    private suspend fun charge(code: String): ScanResult =
        when (val result = walletRepository.pay(code)) {
            is ApiResult.Success -> with(result.data) {
                ScanResult.Charged(chargedCentavos, passenger, passengerBalanceCentavos)
            }
            is ApiResult.HttpError -> ScanResult.Error(result.message)
            is ApiResult.NetworkError -> ScanResult.Offline("Sin conexión: no se pudo cobrar el pasaje")
        }

    /** Keeps what is typed in the manual-code field. */
    fun onManualCodeChange(value: String) {
        _manualCode.value = value
    }

    /** Sends the typed code, as if scanned, and clears the field. */
    fun onManualSubmit() {
        // The code is trimmed before both the blank check and sending, so surrounding spaces never
        // reach the server.
        val code = _manualCode.value.trim()
        if (code.isNotBlank() && _state.value !is ScanState.Validating) {
            onQrScanned(code)
            // The field is cleared only when the code was sent for checking; otherwise the typed
            // text stays.
            _manualCode.value = ""
        }
    }

    /** Hides the last result. */
    fun dismissResult() {
        _lastResult.value = null
    }
}

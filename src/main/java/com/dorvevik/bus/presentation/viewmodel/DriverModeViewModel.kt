/*
 * Backs the driver screen. load first resolves the driver's bus plate through the user profile,
 * then fetches that bus's stops into a UiState, and then its occupancy. arrivedAt and setFull send
 * driver actions and report their outcome through message; a successful arrival also re-reads
 * occupancy. The plate is kept in activePlate between calls. refreshOccupancy therefore works on
 * the last known plate and does nothing while there is none.
 */
package com.dorvevik.bus.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvevik.bus.data.api.AuthApi
import com.dorvevik.bus.data.api.DriverApi
import com.dorvevik.bus.data.model.OccupancyDto
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The driver's own bus: its stops (to mark the one reached) and whether it is full. */
class DriverModeViewModel(
    private val authApi: AuthApi,
    private val busRepository: BusRepository,
    private val driverApi: DriverApi,
) : ViewModel() {
    private val _activePlate = MutableStateFlow("")
    /** The signed-in driver's bus plate; empty when there is none. */
    val activePlate: StateFlow<String> = _activePlate.asStateFlow()

    private val _stops = MutableStateFlow<UiState<List<StopWithPivotDto>>>(UiState.Idle)
    val stops: StateFlow<UiState<List<StopWithPivotDto>>> = _stops.asStateFlow()

    private val _occupancy = MutableStateFlow<OccupancyDto?>(null)
    val occupancy: StateFlow<OccupancyDto?> = _occupancy.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    /** Outcome of the driver's last action, for a snackbar. */
    val message: StateFlow<String?> = _message.asStateFlow()

    /** Fetches the driver's plate, then the bus's stops and occupancy. */
    fun load() {
        viewModelScope.launch {
            _stops.value = UiState.Loading
            val me = authApi.me()
            if (me is ApiResult.Success) _activePlate.value = me.data.busPlate.orEmpty()
            // A failed look-up keeps the plate already known.
            val plate = _activePlate.value
            // A successful profile with no plate means no bus is assigned; otherwise the failed
            // call's reason is shown. Example: an earlier load set plate ABC123 and this profile
            // call fails offline, so the plate is still ABC123 and the stops load anyway.
            if (plate.isBlank()) {
                _stops.value = UiState.Error(
                    when (me) {
                        is ApiResult.HttpError -> me.message
                        is ApiResult.NetworkError -> OFFLINE_MESSAGE
                        is ApiResult.Success -> "No tenés un bus asignado"
                    }
                )
                return@launch
            }
            _stops.value = when (val result = busRepository.getBusStops(plate)) {
                is ApiResult.Success -> UiState.Success(result.data.data)
                is ApiResult.HttpError -> UiState.Error(result.message)
                is ApiResult.NetworkError -> UiState.Error("No se pudieron cargar las paradas")
            }
            // Occupancy is read even when the stops failed, since it is a separate call.
            refreshOccupancy()
        }
    }

    /** Reads the bus's occupancy again; a failure keeps the last one. */
    private suspend fun refreshOccupancy() {
        // The ifBlank block returns from the function, so with no plate no request is made.
        val plate = _activePlate.value.ifBlank { return }
        (busRepository.getBusOccupancy(plate) as? ApiResult.Success)?.data?.data?.let { _occupancy.value = it }
    }

    /** Tells the server the bus reached [stop]; the passengers waiting there are notified. */
    fun arrivedAt(stop: StopWithPivotDto) {
        viewModelScope.launch {
            // After a successful arrival, occupancy is re-read before the message is built. A
            // response without data reports 0 notified users.
            _message.value = when (val result = driverApi.arrived(stop.id)) {
                is ApiResult.Success -> {
                    refreshOccupancy()
                    "Parada «${stop.name}»: ${result.data.data?.notifiedUsers ?: 0} usuarios notificados"
                }
                is ApiResult.HttpError -> result.message
                is ApiResult.NetworkError -> OFFLINE_MESSAGE
            }
        }
    }

    /** Marks the bus as full or not full. */
    fun setFull(isFull: Boolean) {
        viewModelScope.launch {
            // On success, occupancy is taken straight from the response without a re-read, and no
            // message is set. A Success with null data keeps the old occupancy.
            when (val result = driverApi.setOccupancy(isFull)) {
                is ApiResult.Success -> result.data.data?.let { _occupancy.value = it }
                is ApiResult.HttpError -> _message.value = result.message
                is ApiResult.NetworkError -> _message.value = OFFLINE_MESSAGE
            }
        }
    }

    /** Marks the message as shown. */
    fun clearMessage() {
        _message.value = null
    }
}

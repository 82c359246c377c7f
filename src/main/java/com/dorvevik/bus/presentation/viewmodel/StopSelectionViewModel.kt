/*
 * Backs the stop picker for one bus. findBus loads the bus detail and the stops in parallel. It
 * then builds the map path from the route or, failing that, from the stops. selectStop records the
 * passenger's choice, and confirmStop turns it into a server request. On success confirmStop saves
 * the bus plate and stop in AppSettings so waiting can resume later. Outcomes reach the screen
 * through requestState and snackbarMessage, which the screen clears with clearSnackbar.
 */
package com.dorvevik.bus.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvevik.bus.data.model.BusDetailDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.AppSettings
import com.dorvevik.bus.util.LatLng
import com.dorvevik.bus.util.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** A bus's stops and route, the stop the passenger picks, and the stop request sent for it. */
class StopSelectionViewModel(
    private val busRepository: BusRepository,
    private val requestRepository: RequestRepository,
    private val settings: AppSettings,
) : ViewModel() {
    private val _stopsState = MutableStateFlow<UiState<List<StopWithPivotDto>>>(UiState.Idle)
    val stopsState: StateFlow<UiState<List<StopWithPivotDto>>> = _stopsState.asStateFlow()

    private val _selectedStop = MutableStateFlow<StopWithPivotDto?>(null)
    val selectedStop: StateFlow<StopWithPivotDto?> = _selectedStop.asStateFlow()

    private val _requestState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    /** The stop request: Success once created, Error with the server's reason (e.g. full bus). */
    val requestState: StateFlow<UiState<Unit>> = _requestState.asStateFlow()

    private val _busDetail = MutableStateFlow<BusDetailDto?>(null)
    val busDetail: StateFlow<BusDetailDto?> = _busDetail.asStateFlow()

    private val _routePath = MutableStateFlow<List<LatLng>>(emptyList())
    /** The bus's route; the stops in order when the route can't be had. */
    val routePath: StateFlow<List<LatLng>> = _routePath.asStateFlow()

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    /** Loads everything the stop-selection screen shows for the bus [plate]. */
    fun findBus(plate: String) {
        // Runs in its own coroutine, in parallel with the stops below. confirmStop fetches the
        // detail itself if it has not arrived yet.
        loadBusDetail(plate)
        viewModelScope.launch {
            fetchStops(plate)
            // Read after fetchStops has finished, so it reflects this load. A failed load gives an
            // empty list.
            val stops = (_stopsState.value as? UiState.Success)?.data.orEmpty()
            // Example: the route call fails and three stops were loaded, so the path is those
            // three points joined in route order. If both fail, the path is empty.
            _routePath.value = busRepository.routePath(plate) ?: stops.map { LatLng(it.latitude, it.longitude) }
        }
    }

    /** Loads (or reloads) the stops of the bus [plate], in route order. */
    fun loadStops(plate: String) {
        viewModelScope.launch { fetchStops(plate) }
    }

    /** Loading, then the stops or why they could not be had. */
    private suspend fun fetchStops(plate: String) {
        _stopsState.value = UiState.Loading
        // A blank server message is replaced by a fixed text, so the error shown is never empty.
        _stopsState.value = when (val result = busRepository.getBusStops(plate)) {
            is ApiResult.Success -> UiState.Success(result.data.data)
            is ApiResult.HttpError -> UiState.Error(result.message.ifBlank { "No se pudieron cargar las paradas" })
            is ApiResult.NetworkError -> UiState.Error("No se pudieron cargar las paradas")
        }
    }

    /** Loads the bus [plate] itself (name, plate, id). */
    fun loadBusDetail(plate: String) {
        viewModelScope.launch { fetchBusDetail(plate) }
    }

    /** The bus [plate], kept in [busDetail]; null when it can't be had. */
    private suspend fun fetchBusDetail(plate: String): BusDetailDto? =
        (busRepository.getBusDetail(plate) as? ApiResult.Success)?.data?.data?.also { _busDetail.value = it }

    /** Picks [stop], or clears the choice with null. */
    fun selectStop(stop: StopWithPivotDto?) {
        _selectedStop.value = stop
    }

    /** Requests the bus [plate] to stop at the chosen stop and, once created, remembers it for tracking. */
    fun confirmStop(plate: String) {
        val stop = _selectedStop.value
        // Checked before the loading guard, so a missing stop is reported even while a request
        // runs.
        if (stop == null) {
            _snackbarMessage.value = "Elegí una parada"
            return
        }
        // Only one request runs at a time; a repeat tap while Loading is ignored.
        if (_requestState.value is UiState.Loading) return
        _requestState.value = UiState.Loading
        viewModelScope.launch {
            // Uses the detail already loaded by findBus when there is one. The request needs the
            // bus id, not the plate.
            val bus = _busDetail.value ?: fetchBusDetail(plate)
            if (bus == null) {
                // Reset to Idle rather than Error, so the failure is reported only by the snackbar
                // and a new attempt is allowed.
                _requestState.value = UiState.Idle
                _snackbarMessage.value = "No se pudo cargar el bus"
                return@launch
            }
            when (val result = requestRepository.createRequest(bus.id, stop.id)) {
                is ApiResult.Success -> {
                    // Saved only on success, with the stop copied into the StopDto shape that
                    // AppSettings stores, so tracking can be restored after a restart.
                    settings.saveTracking(
                        plate,
                        StopDto(id = stop.id, name = stop.name, address = stop.address, latitude = stop.latitude, longitude = stop.longitude),
                    )
                    _requestState.value = UiState.Success(Unit)
                }
                // A full bus (409) is told by the screen's dialog alone.
                is ApiResult.HttpError -> {
                    _requestState.value = UiState.Error(result.message)
                    if (result.code != 409) _snackbarMessage.value = result.message
                }
                is ApiResult.NetworkError -> {
                    _requestState.value = UiState.Error(OFFLINE_MESSAGE)
                    _snackbarMessage.value = OFFLINE_MESSAGE
                }
            }
        }
    }

    /** Marks the snackbar message as shown. */
    fun clearSnackbar() {
        _snackbarMessage.value = null
    }
}

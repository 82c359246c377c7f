/*
 * Polls a bus's position and its ETA to one stop every pollMillis milliseconds (5 s by default),
 * and fetches its route path once. Polling runs while the view model lives. start cancels the
 * previous polling job. Shown values are reset only when the plate or stop changed, so restarting
 * for the same target keeps what is on screen, including an alert already fired.
 */
package com.dorvevik.bus.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvevik.bus.data.model.BusSummaryDto
import com.dorvevik.bus.data.model.StopDto
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.util.ApiResult
import com.dorvevik.bus.util.LatLng
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Follows a bus on its way to the passenger's stop: position, ETA, distance, route and the arrival alert. */
class WaitingBusViewModel(
    private val busRepository: BusRepository,
    private val pollMillis: Long = 5000,
) : ViewModel() {
    private val _bus = MutableStateFlow<BusSummaryDto?>(null)
    val bus: StateFlow<BusSummaryDto?> = _bus.asStateFlow()

    private val _etaMinutes = MutableStateFlow<Int?>(null)
    val etaMinutes: StateFlow<Int?> = _etaMinutes.asStateFlow()

    private val _distanceMeters = MutableStateFlow<Int?>(null)
    val distanceMeters: StateFlow<Int?> = _distanceMeters.asStateFlow()

    private val _isArriving = MutableStateFlow(false)
    /** The bus is within 150 m or a minute of the stop. */
    val isArriving: StateFlow<Boolean> = _isArriving.asStateFlow()

    private val _routePath = MutableStateFlow<List<LatLng>>(emptyList())
    val routePath: StateFlow<List<LatLng>> = _routePath.asStateFlow()

    private val _alertMinutes = MutableStateFlow(3)
    /** How many minutes before arrival the alert fires. */
    val alertMinutes: StateFlow<Int> = _alertMinutes.asStateFlow()

    private val _alertFired = MutableStateFlow(false)
    /** Turns true once, when the ETA first reaches [alertMinutes]. */
    val alertFired: StateFlow<Boolean> = _alertFired.asStateFlow()

    private var job: Job? = null
    /**
     * The plate and stop id being followed; start compares against this to decide whether to
     * reset.
     */
    private var target: Pair<String, Int>? = null

    /** Starts following the bus [plate] to [stop], replacing any earlier follow. */
    fun start(plate: String, stop: StopDto) {
        job?.cancel()
        // Example: calling start for plate ABC and stop 7 twice only restarts polling, while
        // switching to stop 8 clears every value first.
        if (target != plate to stop.id) {
            target = plate to stop.id
            _bus.value = null
            _etaMinutes.value = null
            _distanceMeters.value = null
            _isArriving.value = false
            _alertFired.value = false
            _routePath.value = emptyList()
        }
        job = viewModelScope.launch {
            // A child coroutine, so the route loads alongside the first poll and is cancelled with
            // the job. It is skipped when a path is already held for this target.
            launch { if (_routePath.value.isEmpty()) busRepository.routePath(plate)?.let { _routePath.value = it } }
            while (isActive) {
                poll(plate, stop)
                // Polling comes first and the wait second, so the first update is immediate.
                // Cancellation ends the loop at the delay.
                delay(pollMillis)
            }
        }
    }

    /** One update of the bus position and ETA; a failed call keeps the last values. */
    private suspend fun poll(plate: String, stop: StopDto) {
        (busRepository.getBusDetail(plate) as? ApiResult.Success)?.data?.data?.let {
            _bus.value = BusSummaryDto(it.id, it.name, it.plate, it.capacity, it.latitude, it.longitude, it.isFull)
        }
        // A failed ETA call returns here and keeps the ETA, distance, arriving flag and alert from
        // the last success. The position above is still updated.
        val eta = (busRepository.getEta(plate, stop.id) as? ApiResult.Success)?.data?.data ?: return
        _etaMinutes.value = eta.etaMinutes
        _distanceMeters.value = eta.distanceM
        val minutes = eta.etaMinutes
        val metres = eta.distanceM
        // Either bound is enough. Example: 900 m at 1 min counts as arriving, and so does 120 m at
        // 4 min; 300 m at 2 min does not.
        _isArriving.value = (metres != null && metres <= 150) || (minutes != null && minutes <= 1)
        // Only ever set to true, so once fired the alert stays fired for this target even if the
        // ETA rises again. Example: with the threshold at 3, an ETA of 3 fires it.
        if (minutes != null && minutes <= _alertMinutes.value) _alertFired.value = true
    }
}

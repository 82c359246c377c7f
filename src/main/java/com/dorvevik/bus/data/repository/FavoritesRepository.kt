/*
 * Holds the favourite stop ids in memory, in storage, and as two pending lists. toggle changes all
 * three at once and starts a background sync. sync runs one at a time under the mutex: it replays
 * pending adds, then pending removes, then replaces the ids with the server's list merged with
 * what is still pending.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.data.api.FavoritesApi
import com.dorvevik.bus.util.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Favourite stops: changed locally at once, then sent to the server. Changes the server did not
 * take (offline) stay in the pending lists and go out on the next sync.
 */
class FavoritesRepository(
    private val api: FavoritesApi,
    private val storage: FavoritesStorage,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Starts from the stored ids, so favourites show before any sync.
     */
    private val _ids = MutableStateFlow(parse(storage.getIds()))
    val ids: StateFlow<Set<Int>> = _ids.asStateFlow()
    private val mutex = Mutex()

    fun toggle(id: Int) {
        val adds = parse(storage.getPendingAdds())
        val removes = parse(storage.getPendingRemoves())
        if (id in _ids.value) {
            // Toggling 7 on and then off before a sync leaves 7 only in removes, so the server
            // receives a remove.
            save(_ids.value - id, adds - id, removes + id)
        } else {
            save(_ids.value + id, adds + id, removes - id)
        }
        // Launched on the repository's scope without waiting; a failed sync just leaves the
        // pending lists for the next one.
        scope.launch { sync() }
    }

    /**
     * Sends the pending adds and removes, then takes the server's list. Returns false when the
     * server could not be reached, leaving what is still pending for the next sync.
     */
    suspend fun sync(): Boolean = mutex.withLock {
        for (id in parse(storage.getPendingAdds())) {
            if (api.add(id) is ApiResult.NetworkError) return false
            // Re-reads storage rather than reusing the loop's list, so a toggle made during the
            // call is kept. An HttpError also drops the id; only NetworkError stops the sync and
            // keeps the id pending.
            storage.setPendingAdds(format(parse(storage.getPendingAdds()) - id))
        }
        for (id in parse(storage.getPendingRemoves())) {
            if (api.remove(id) is ApiResult.NetworkError) return false
            storage.setPendingRemoves(format(parse(storage.getPendingRemoves()) - id))
        }
        when (val result = api.list()) {
            is ApiResult.Success -> {
                val server = result.data.data.orEmpty().map { it.id }.toSet()
                // A toggle made while the list was on its way is still pending: keep it on top.
                val merged = server + parse(storage.getPendingAdds()) - parse(storage.getPendingRemoves())
                // Server {1, 2} with pending adds {5} and pending removes {2} gives {1, 5}.
                storage.setIds(format(merged))
                _ids.value = merged
                true
            }
            is ApiResult.HttpError -> true
            is ApiResult.NetworkError -> false
        }
    }

    private fun save(ids: Set<Int>, adds: Set<Int>, removes: Set<Int>) {
        storage.setIds(format(ids))
        storage.setPendingAdds(format(adds))
        storage.setPendingRemoves(format(removes))
        _ids.value = ids
    }

    /**
     * Skips blanks and non-numbers: "1, 2,,x" gives {1, 2}, and an empty string gives an empty
     * set.
     */
    private fun parse(raw: String): Set<Int> = raw.split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
    private fun format(ids: Set<Int>): String = ids.joinToString(",")
}

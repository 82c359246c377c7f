/*
 * Persists three comma-separated id strings that FavoritesRepository parses and writes back whole.
 */
package com.dorvevik.bus.data.repository

/** Where favourite stop ids and the changes not yet sent to the server are kept, each as one raw string. */
interface FavoritesStorage {
    fun getIds(): String
    fun setIds(value: String)
    fun getPendingAdds(): String
    fun setPendingAdds(value: String)
    fun getPendingRemoves(): String
    fun setPendingRemoves(value: String)
}

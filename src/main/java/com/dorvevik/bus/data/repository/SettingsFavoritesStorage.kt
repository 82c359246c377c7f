/*
 * Backs FavoritesStorage with three raw string entries in AppSettings: favorite stop ids, pending
 * adds and pending removes. Each getter and setter reads or writes its own entry without parsing,
 * so callers decide the string format.
 */
package com.dorvevik.bus.data.repository

import com.dorvevik.bus.util.AppSettings

class SettingsFavoritesStorage(
    private val settings: AppSettings,
) : FavoritesStorage {
    override fun getIds(): String = settings.favoriteStopsRaw

    override fun setIds(value: String) {
        settings.favoriteStopsRaw = value
    }

    override fun getPendingAdds(): String = settings.favoritePendingAddsRaw

    override fun setPendingAdds(value: String) {
        settings.favoritePendingAddsRaw = value
    }

    override fun getPendingRemoves(): String = settings.favoritePendingRemovesRaw

    override fun setPendingRemoves(value: String) {
        settings.favoritePendingRemovesRaw = value
    }
}

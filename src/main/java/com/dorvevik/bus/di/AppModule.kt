/*
 * Registers every shared object as a Koin single, so all APIs use one HttpClient and every
 * consumer reads the same AppSettings. Dependencies are filled by type with get(): the client
 * takes AppSettings for its token, and each API takes the client. BrandRepository takes BrandApi
 * and AppSettings.
 */
package com.dorvevik.bus.di

import com.dorvevik.bus.data.api.AuthApi
import com.dorvevik.bus.data.api.BrandApi
import com.dorvevik.bus.data.api.BusApi
import com.dorvevik.bus.data.api.DriverApi
import com.dorvevik.bus.data.api.FavoritesApi
import com.dorvevik.bus.data.api.RequestApi
import com.dorvevik.bus.data.api.StopApi
import com.dorvevik.bus.data.api.WalletApi
import com.dorvevik.bus.data.api.createHttpClient
import com.dorvevik.bus.data.api.serverOverride
import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.data.repository.BusRepository
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.data.repository.FavoritesStorage
import com.dorvevik.bus.data.repository.RequestRepository
import com.dorvevik.bus.data.repository.SettingsFavoritesStorage
import com.dorvevik.bus.data.repository.StopRepository
import com.dorvevik.bus.data.repository.WalletRepository
import com.dorvevik.bus.util.AppSettings
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Settings, HTTP client, APIs and repositories of the app. */
val appModule = module {
    // The server chosen on the organisation-code screen is in force from the first request on.
    single { AppSettings(androidContext()).also { serverOverride = it.serverUrl.ifBlank { null } } }
    // Resolving the client creates AppSettings first, so the saved server is set before any API
    // can send a request.
    single { createHttpClient(get()) }
    single { AuthApi(get()) }
    single { BrandApi(get()) }
    single { BusApi(get()) }
    single { DriverApi(get()) }
    single { FavoritesApi(get()) }
    single { RequestApi(get()) }
    single { StopApi(get()) }
    single { WalletApi(get()) }
    single { BrandRepository(get(), get()) }
    single { BusRepository(get()) }
    // Bound to the interface so that FavoritesRepository's get() finds it; the repository keeps
    // its default IO scope.
    single<FavoritesStorage> { SettingsFavoritesStorage(get()) }
    single { FavoritesRepository(get(), get()) }
    single { RequestRepository(get(), get()) }
    single { StopRepository(get()) }
    single { WalletRepository(get()) }
}

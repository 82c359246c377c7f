/*
 * Android Koin bindings that build the location, Google sign-in and QR scanner managers once each,
 * as singletons, from the Context supplied by androidContext().
 */
package com.dorvevik.bus.di

import com.dorvevik.bus.util.GoogleSignInManager
import com.dorvevik.bus.util.LocationManager
import com.dorvevik.bus.util.QRScannerManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

actual fun platformModule() = module {
    single { LocationManager(androidContext()) }
    single { GoogleSignInManager(androidContext()) }
    single { QRScannerManager(androidContext()) }
}

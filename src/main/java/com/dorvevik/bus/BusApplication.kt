/*
 * Starts Koin once per process with the app context and the three modules, before any activity
 * asks for an injected object.
 */
package com.dorvevik.bus

import android.app.Application
import com.dorvevik.bus.di.appModule
import com.dorvevik.bus.di.platformModule
import com.dorvevik.bus.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Starts dependency injection for the whole app. */
class BusApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Lets appModule build AppSettings with androidContext().
            androidContext(this@BusApplication)
            modules(appModule, viewModelModule, platformModule())
        }
    }
}

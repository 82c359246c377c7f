/*
 * Registers one factory per screen view model; each is built when a screen asks for it.
 */
package com.dorvevik.bus.di

import com.dorvevik.bus.presentation.viewmodel.AuthViewModel
import com.dorvevik.bus.presentation.viewmodel.DriverModeViewModel
import com.dorvevik.bus.presentation.viewmodel.ProfileViewModel
import com.dorvevik.bus.presentation.viewmodel.QRScannerViewModel
import com.dorvevik.bus.presentation.viewmodel.StopSelectionViewModel
import com.dorvevik.bus.presentation.viewmodel.WaitingBusViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/** The screens' view models; their dependencies come from appModule and platformModule(). */
val viewModelModule = module {
    viewModelOf(::AuthViewModel)
    viewModelOf(::ProfileViewModel)
    viewModelOf(::QRScannerViewModel)
    viewModelOf(::StopSelectionViewModel)
    // Built by a lambda that passes one resolved dependency. The others use viewModelOf, which
    // resolves every constructor parameter by type.
    viewModel { WaitingBusViewModel(get()) }
    viewModelOf(::DriverModeViewModel)
}

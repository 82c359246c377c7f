package com.dorvevik.bus.di

import org.koin.core.module.Module

/** Koin module of the platform's own services (location, Google sign-in, QR scanner). */
expect fun platformModule(): Module

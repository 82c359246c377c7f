package com.dorvevik.bus.domain.brand

/** Poses of the app's mascot. */
enum class MascotPose { Ok, Pointing, Reading, Celebrating, Sad }

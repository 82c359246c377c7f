package com.dorvevik.bus.presentation.motion

/**
 * Immutable snapshot of the motion environment, read via [LocalMotion].
 *
 * Four signals fold into three computed gates:
 *  - [animate]: any motion at all (reduce-motion kills this).
 *  - [ambient]: no reduce-motion, not low tier, and app active.
 *  - [rich]:    ambient AND not mid tier.
 */
class MotionEnv(
    val reduceMotion: Boolean,
    val lowTier: Boolean,
    val appActive: Boolean,
    /** Mid-tier devices get reduced decorative effects. */
    val midTier: Boolean = false,
) {
    /** True when ambient motion is allowed and the device is not mid tier. */
    val rich: Boolean get() = ambient && !midTier

    /** True when any decorative motion is allowed. */
    val animate: Boolean get() = !reduceMotion

    /** True when ambient component animations (blobs, pulses, shimmers) are allowed. */
    val ambient: Boolean get() = !reduceMotion && !lowTier && appActive
}

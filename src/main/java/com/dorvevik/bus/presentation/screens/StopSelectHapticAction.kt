package com.dorvevik.bus.presentation.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.dorvevik.bus.data.model.StopDto

/**
 * Selects the given stop with a haptic tick and closes the bus sheet.
 */
internal fun stopSelectHapticAction(
    haptics: HapticFeedback,
    stop: StopDto,
    selectedStop: MutableState<StopDto?>,
    showBusSheet: MutableState<Boolean>,
): () -> Unit = {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    selectedStop.value = stop
    showBusSheet.value = false
}

/*
 * Models a load as idle, in progress, a value or an error message; the Nothing-typed states fit
 * any UiState<T> through out-variance.
 */
package com.dorvevik.bus.util

/** State of a screen's data load. */
sealed class UiState<out T> {
    data object Idle : UiState<Nothing>()
    data object Loading : UiState<Nothing>()
    data class Success<out T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}

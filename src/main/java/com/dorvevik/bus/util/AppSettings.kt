/*
 * Wraps one private SharedPreferences file with typed properties. Each setter writes at once
 * through the edit extension, which applies the change asynchronously. Each getter reads with a
 * fixed default, so absent keys read as an empty string, -1, 0.0 or false. The theme mode is also
 * mirrored in a StateFlow so the UI can react to changes. The tracking keys are written together
 * by saveTracking and removed together by clearTracking.
 */
package com.dorvevik.bus.util

import android.content.Context
import androidx.core.content.edit
import com.dorvevik.bus.data.model.StopDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Settings kept on the device (SharedPreferences): session, organisation, favourites, tracking, theme. */
class AppSettings(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * Missing int keys read as -1 unless another default is given.
     */
    private fun int(key: String, default: Int = -1) = prefs.getInt(key, default)
    private fun putInt(key: String, value: Int) = prefs.edit { putInt(key, value) }
    /**
     * A missing or null string reads as empty, never null.
     */
    private fun string(key: String) = prefs.getString(key, "").orEmpty()
    private fun putString(key: String, value: String) = prefs.edit { putString(key, value) }
    /**
     * SharedPreferences has no double type, so doubles are stored as their raw 64-bit pattern in a
     * Long. A missing key decodes to 0.0.
     */
    private fun double(key: String) = Double.fromBits(prefs.getLong(key, 0.0.toBits()))
    private fun putDouble(key: String, value: Double) = prefs.edit { putLong(key, value.toBits()) }

    var sessionToken: String
        get() = string("session_token")
        set(value) = putString("session_token", value)

    /** Organisation chosen on the organisation-code screen, its branding (JSON) and the server set there. */
    var organizationSlug: String
        get() = string("organization_slug")
        set(value) = putString("organization_slug", value)
    var brandJson: String
        get() = string("brand_json")
        set(value) = putString("brand_json", value)
    var serverUrl: String
        get() = string("server_url")
        set(value) = putString("server_url", value)

    var activeRequestId: Int
        get() = int("active_request_id")
        set(value) = putInt("active_request_id", value)
    var activeRequestBusId: Int
        get() = int("active_request_bus_id")
        set(value) = putInt("active_request_bus_id", value)
    var activeRequestStopId: Int
        get() = int("active_request_stop_id")
        set(value) = putInt("active_request_stop_id", value)

    var favoriteStopsRaw: String
        get() = string("favorite_stops")
        set(value) = putString("favorite_stops", value)
    var favoritePendingAddsRaw: String
        get() = string("favorite_pending_adds")
        set(value) = putString("favorite_pending_adds", value)
    var favoritePendingRemovesRaw: String
        get() = string("favorite_pending_removes")
        set(value) = putString("favorite_pending_removes", value)

    /**
     * Read once at construction. After that the flow changes only through setThemeMode, which
     * writes the preference and updates the flow together.
     */
    private val themeMode = MutableStateFlow(prefs.getString("theme_mode", "system") ?: "system")
    /** "system", "light" or "dark". */
    val themeModeFlow: StateFlow<String> = themeMode.asStateFlow()
    fun setThemeMode(mode: String) {
        prefs.edit { putString("theme_mode", mode) }
        themeMode.value = mode
    }

    var batteryPromptShown: Boolean
        get() = prefs.getBoolean("battery_prompt_shown", false)
        set(value) = prefs.edit { putBoolean("battery_prompt_shown", value) }

    /** The bus being followed and the stop it is awaited at, so tracking resumes after a restart. */
    val trackingPlate: String get() = string("tracking_plate")
    val trackingStopId: Int get() = int("tracking_stop_id")
    val trackingStopName: String get() = string("tracking_stop_name")
    val trackingStopAddress: String get() = string("tracking_stop_address")
    val trackingStopLat: Double get() = double("tracking_stop_lat")
    val trackingStopLng: Double get() = double("tracking_stop_lng")

    /**
     * Tracking counts as active whenever a plate is stored; the stop fields are not checked.
     */
    fun hasActiveTracking(): Boolean = trackingPlate.isNotBlank()

    /**
     * Each put is a separate edit, so the six values are applied one after another, not as a
     * single transaction.
     */
    fun saveTracking(plate: String, stop: StopDto) {
        putString("tracking_plate", plate)
        putInt("tracking_stop_id", stop.id)
        putString("tracking_stop_name", stop.name)
        putString("tracking_stop_address", stop.address)
        putDouble("tracking_stop_lat", stop.latitude)
        putDouble("tracking_stop_lng", stop.longitude)
    }

    fun clearTracking() = prefs.edit {
        // These suffixes rebuild the six keys that saveTracking writes. A key added there must
        // also be added here, or it survives clearTracking.
        listOf("plate", "stop_id", "stop_name", "stop_address", "stop_lat", "stop_lng")
            .forEach { remove("tracking_$it") }
    }
}

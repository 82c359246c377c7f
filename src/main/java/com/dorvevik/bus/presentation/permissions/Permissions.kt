/*
 * Handles runtime permission requests in Compose. AppPermission picks the manifest string for the
 * running Android version, and PermissionState holds an observable grant flag.
 * rememberPermissionState ties that state to an activity-result launcher. The state is remembered
 * per permission, while its request lambda is reassigned on every recomposition, so launch always
 * reaches the launcher of the current composition. PermissionRationaleDialog calls launch from a
 * user tap.
 */
package com.dorvevik.bus.presentation.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Runtime permissions the app asks for. [manifestName] is null where the Android version grants
 * the permission without asking.
 */
enum class AppPermission(val manifestName: String?) {
    /** Posting notifications: a runtime permission from Android 13 (API 33); granted below. */
    Notifications(if (Build.VERSION.SDK_INT >= 33) "android.permission.POST_NOTIFICATIONS" else null),
}

/**
 * Whether [permission] is granted now, and [launch] to ask the system for it. [granted] is
 * observable and updates when the request returns.
 */
class PermissionState internal constructor(val permission: AppPermission, granted: Boolean) {
    /** True once the permission is held. */
    var granted: Boolean by mutableStateOf(granted)
        /**
         * Outside this module it is read-only; here it is updated by launch and by the launcher's
         * result callback.
         */
        internal set

    /** Starts the system request; set by [rememberPermissionState] for the current composition. */
    internal var request: (String) -> Unit = {}

    /** Asks the system for the permission; does nothing when it is already granted. */
    fun launch() {
        if (granted) return
        val name = permission.manifestName
        // A null manifest name means the platform grants the permission without asking, so the
        // flag is set locally and no system request is made.
        if (name == null) granted = true else request(name)
    }
}

/** True when [permission] needs no request or is already granted to the app. */
private fun isGranted(context: Context, permission: AppPermission): Boolean {
    val name = permission.manifestName ?: return true
    return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED
}

/** Remembers a [PermissionState] for [permission] tied to this screen's activity-result registry. */
@Composable
fun rememberPermissionState(permission: AppPermission): PermissionState {
    val context = LocalContext.current
    // isGranted runs once, when the state is created for this permission; it is not re-read on
    // recomposition.
    val state = remember(permission) { PermissionState(permission, isGranted(context, permission)) }
    // The callback re-checks the system as well, so a false result still counts as granted if the
    // app holds the permission by then.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        state.granted = granted || isGranted(context, permission)
    }
    // Reassigned each recomposition so the remembered state never keeps a launcher from an earlier
    // composition.
    state.request = { name -> launcher.launch(name) }
    return state
}

/**
 * Explains why the app wants a permission before asking. "Permitir" launches the request and
 * closes the dialog; "Ahora no" only closes it.
 */
@Composable
fun PermissionRationaleDialog(title: String, message: String, state: PermissionState, onDismiss: () -> Unit) {
    // onDismiss runs right after launch, so the dialog closes while the system prompt shows; the
    // outcome arrives later through state.granted.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = {
                state.launch()
                onDismiss()
            }) { Text("Permitir") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Ahora no") } },
    )
}

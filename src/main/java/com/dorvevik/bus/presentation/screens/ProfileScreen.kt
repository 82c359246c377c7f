/*
 * Builds the profile tab screen. It reads the signed-in profile, the auth event and the theme mode
 * as Compose state, then lays them out as a two-pane layout on wide screens or as a single
 * scrolling column otherwise. Logout runs through a confirmation dialog whose confirm button calls
 * the auth view model's logout. The NavigateToLogin event that follows is picked up by an effect,
 * which replaces the navigation stack with the login screen and then consumes the event. Both
 * layouts give ProfileHeader and ProfileBody the same data and share one scroll state.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.presentation.theme.LocalBrand
import com.dorvevik.bus.presentation.theme.Spacing
import com.dorvevik.bus.presentation.viewmodel.AuthEvent
import com.dorvevik.bus.presentation.viewmodel.AuthViewModel
import com.dorvevik.bus.presentation.viewmodel.ProfileViewModel
import com.dorvevik.bus.util.AppSettings
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

class ProfileScreen : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // currentOrThrow fails if this screen is shown without a Voyager navigator; the same
        // navigator is passed on to ProfileBody.
        val navigator = LocalNavigator.currentOrThrow
        val profileViewModel: ProfileViewModel = koinViewModel()
        // AuthViewModel supplies both the logout action and the event that later drives navigation
        // to the login screen.
        val authViewModel: AuthViewModel = koinViewModel()
        val appSettings: AppSettings = koinInject()

        val brand = LocalBrand.current

        // The profile can be null, and both layouts then show "—" for the name and the email.
        val profile by profileViewModel.profile.collectAsState()
        val authEvent by authViewModel.event.collectAsState()
        val themeMode by appSettings.themeModeFlow.collectAsState()

        // ProfileBody's onLogout sets this to true to open the dialog, and every dialog button or
        // dismissal sets it back to false.
        var showLogoutDialog by remember { mutableStateOf(false) }
        // This one ScrollState is used by whichever layout is active: the right pane when wide, or
        // the whole column when narrow.
        val scrollState = rememberScrollState()

        // After logout, leave the tab navigation and return to the login screen
        LaunchedEffect(authEvent) {
            // The effect restarts each time authEvent changes, and any event other than
            // NavigateToLogin is ignored.
            if (authEvent is AuthEvent.NavigateToLogin) {
                (navigator.parent ?: navigator).replaceAll(LoginScreen())
                // Clearing the event after navigating stops the same NavigateToLogin from being
                // handled again while it remains the collected value.
                authViewModel.consumeEvent()
            }
        }

        if (showLogoutDialog) {
            // The confirm button closes the dialog before calling logout, so the dialog is gone
            // before the logout event arrives.
            AlertDialog(
                onDismissRequest = { showLogoutDialog = false },
                title = { Text("Cerrar sesión") },
                text = { Text("¿Seguro que querés cerrar sesión?") },
                confirmButton = {
                    TextButton(onClick = { showLogoutDialog = false; authViewModel.logout() }) { Text("Cerrar sesión") }
                },
                dismissButton = { TextButton(onClick = { showLogoutDialog = false }) { Text("Cancelar") } },
                containerColor = MaterialTheme.colorScheme.surface,
            )
        }

        // The zero contentWindowInsets stop the Scaffold from adding system-bar insets to
        // paddingValues, so the padding accounts only for the top bar.
        Scaffold(
            topBar = { TopAppBar(title = { Text("Perfil") }) },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { paddingValues ->
            if (isProfileWideScreen()) {
                // In the wide layout the header stays fixed in the left pane and only the right
                // pane scrolls.
                AdaptiveTwoPaneLayout(
                    modifier = Modifier.padding(paddingValues).fillMaxSize(),
                    left = {
                        Column(Modifier.fillMaxSize().padding(24.dp)) {
                            ProfileHeader(
                                name = profile?.fullName ?: "—",
                                email = profile?.email ?: "—",
                                isWide = true,
                                modifier = Modifier.padding(top = 32.dp),
                            )
                        }
                    },
                    right = {
                        Column(
                            modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(24.dp),
                        ) {
                            ProfileBody(
                                brand = brand,
                                appSettings = appSettings,
                                themeMode = themeMode,
                                navigator = navigator,
                                onLogout = { showLogoutDialog = true },
                                isWide = true,
                            )
                        }
                    },
                )
            } else {
                // The padding comes after verticalScroll, so the top-bar padding sits inside the
                // scrolled content and moves with it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(paddingValues),
                ) {
                    ProfileHeader(
                        name = profile?.fullName ?: "—",
                        email = profile?.email ?: "—",
                        isWide = false,
                    )
                    Spacer(Modifier.height(12.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.md),
                    ) {
                        // The body is inset horizontally by Spacing.md, while the header above it
                        // spans the full width.
                        ProfileBody(
                            brand = brand,
                            appSettings = appSettings,
                            themeMode = themeMode,
                            navigator = navigator,
                            onLogout = { showLogoutDialog = true },
                            isWide = false,
                        )
                    }
                    // The trailing Spacing.xl gap lets the last body item scroll clear of the
                    // bottom edge.
                    Spacer(Modifier.height(Spacing.xl))
                }
            }
        }
    }
}

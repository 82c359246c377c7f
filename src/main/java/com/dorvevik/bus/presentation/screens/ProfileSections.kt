/*
 * Provides the composables the profile screens are built from. ProfileHeader draws the initials
 * avatar with name and e-mail, in a row or, on wide screens, a centred column; ProfileBody stacks
 * the section cards for callers that hold a plain theme string and a logout callback, while
 * ProfileScreenBody uses the same section contents in its own scrolling layout.
 * isProfileWideScreen picks the layout from the screen width and AdaptiveTwoPaneLayout can place
 * two panes side by side. Theme changes go to AppSettings, and the support row opens a mail app
 * through an Android intent.
 */
package com.dorvevik.bus.presentation.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import com.dorvevik.bus.BuildConfig
import com.dorvevik.bus.domain.brand.BrandConfig
import com.dorvevik.bus.presentation.components.AppCard
import com.dorvevik.bus.presentation.components.SecondaryButton
import com.dorvevik.bus.presentation.viewmodel.ProfileData
import com.dorvevik.bus.util.AppSettings

/** Two panes side by side for wide screens: [left] takes 36 % of the width, [right] the rest. */
@Composable
fun AdaptiveTwoPaneLayout(modifier: Modifier, left: @Composable () -> Unit, right: @Composable () -> Unit) {
    // The weights split whatever width is left after the divider, so the panes keep the 36 to 64
    // ratio at any width.
    Row(modifier) {
        Box(Modifier.weight(0.36f).fillMaxHeight()) { left() }
        VerticalDivider()
        Box(Modifier.weight(0.64f).fillMaxHeight()) { right() }
    }
}

/** Whether the profile uses its two-pane layout (600 dp wide or more). */
@Composable
fun isProfileWideScreen(): Boolean = LocalConfiguration.current.screenWidthDp >= 600

/** Avatar with the user's initials, name and e-mail; centred and larger in the wide layout. */
@Composable
fun ProfileHeader(name: String, email: String, isWide: Boolean, modifier: Modifier = Modifier) {
    // Takes the first letter of up to two words, so "ana maría lópez" gives "AM"; repeated spaces
    // make blank parts that the filter drops, and an empty or all-space name falls back to "?".
    val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }.ifEmpty { "?" }
    // The initials scale with the circle at 0.36 of its size: 64 gives 23.04 sp and 96 gives 34.56
    // sp.
    val avatarSize = if (isWide) 96 else 64
    val avatar = @Composable {
        Box(
            Modifier.size(avatarSize.dp).background(MaterialTheme.colorScheme.primary, CircleShape),
            contentAlignment = Alignment.Center,
        ) { Text(initials, color = MaterialTheme.colorScheme.onPrimary, fontSize = (avatarSize * 0.36f).sp) }
    }
    // Name and e-mail share one alignment so the wide and narrow layouts can pass Center or Start.
    val texts = @Composable { align: TextAlign ->
        Text(name, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface, textAlign = align)
        Text(email, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = align)
    }
    if (isWide) {
        Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            avatar()
            texts(TextAlign.Center)
        }
    } else {
        // Only the narrow row adds its own 16 dp padding; the wide column relies on the caller's
        // modifier and its 8 dp spacing.
        Row(modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            avatar()
            Column { texts(TextAlign.Start) }
        }
    }
}

/**
 * The profile's sections below the header, as [ProfileScreenBody] lays them out: options,
 * appearance, support (when the brand has an address), logout and the version line. [isWide] only
 * widens the gaps between sections.
 */
@Composable
fun ProfileBody(brand: BrandConfig, appSettings: AppSettings, themeMode: String, navigator: Navigator, onLogout: () -> Unit, isWide: Boolean) {
    // The sections take the theme mode as a State; wrap the plain value at this boundary.
    val themeModeState = rememberUpdatedState(themeMode)
    // Unlike ProfileScreenBody this column neither scrolls nor pads itself, so the caller provides
    // both, and the version line gets no bottom padding.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(if (isWide) 20.dp else 16.dp)) {
        SectionLabel("Opciones")
        AppCard(modifier = Modifier.fillMaxWidth()) { ProfileNavContent(navigator, brand) }

        SectionLabel("Apariencia")
        AppCard(modifier = Modifier.fillMaxWidth()) { ProfileAppearanceContent(appSettings, themeModeState) }

        // A null or blank address skips both the label and the card.
        brand.supportEmail?.takeIf { it.isNotBlank() }?.let {
            SectionLabel("Soporte")
            AppCard(modifier = Modifier.fillMaxWidth()) { ProfileSupportContent(it) }
        }
        // Logout goes straight to onLogout, with no confirmation step here.
        SecondaryButton(text = "Cerrar sesión", icon = Icons.AutoMirrored.Filled.ExitToApp, onClick = onLogout)
        Text(
            "${brand.appName} v${BuildConfig.VERSION_NAME}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}

/** Header card body: the user's name and e-mail, plus the role and, for drivers, the bus plate. */
@Composable
fun ProfileHeaderContent(profile: State<ProfileData>) {
    // Reading profile.value here ties this card's recomposition to profile changes.
    val p = profile.value
    Column {
        // A missing name or e-mail shows a dash, and the dash name then becomes the avatar's
        // single initial in ProfileHeader.
        ProfileHeader(name = p.fullName ?: "—", email = p.email ?: "—", isWide = false)
        // Only the exact string "driver" maps to Conductor; any other role, null included, shows
        // Pasajero.
        val role = if (p.role == "driver") "Conductor" else "Pasajero"
        // The plate is appended whenever it is non-blank, whatever the role: "driver" with "AB
        // 123" gives "Conductor · Bus AB 123".
        val plate = p.busPlate?.takeIf { it.isNotBlank() }
        Text(
            if (plate != null) "$role · Bus $plate" else role,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        )
    }
}

/** The options card: the organisation the app is set up for. */
@Composable
fun ProfileNavContent(@Suppress("UNUSED_PARAMETER") navigator: Navigator, brand: BrandConfig) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Icon(Icons.Default.Business, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Column {
            Text("Organización", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(brand.appName, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
        }
    }
}

/** Theme choice: follow the system, light or dark; the choice is saved in [settings]. */
@Composable
fun ProfileAppearanceContent(settings: AppSettings, themeMode: State<String>) {
    // A chip does not select itself on click; selection follows themeMode, so it moves only once
    // the State passed in reflects the saved mode.
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each pair maps the stored key to its label; a stored mode matching none of the three
        // keys leaves every chip unselected.
        listOf("system" to "Sistema", "light" to "Claro", "dark" to "Oscuro").forEach { (mode, label) ->
            FilterChip(
                selected = themeMode.value == mode,
                onClick = { settings.setThemeMode(mode) },
                label = { Text(label) },
            )
        }
    }
}

/** Support contact; a click opens the mail app addressed to [email] (nothing happens without one). */
@Composable
fun ProfileSupportContent(email: String) {
    val context = LocalContext.current
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "Escribir a soporte") {
                // runCatching swallows any failure from startActivity, such as no app handling
                // mailto, so the click then does nothing.
                runCatching { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))) }
            }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The icon has no description; the texts and the click label carry the meaning.
        Icon(Icons.Default.Email, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Column {
            Text("Soporte", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(email, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
        }
    }
}

/** Small heading above a profile section. */
@Composable
fun SectionLabel(text: String) {
    // The heading semantics lets screen readers jump between profile sections by heading.
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 4.dp).semantics { heading() },
    )
}

/*
 * Lays out the profile screen as one vertically scrolling column driven by an external
 * ScrollState: a header card that collapses with the scroll offset, the options and appearance
 * cards, a support card only when the brand has a non-blank address, a logout button and the app
 * name with its version. It shares the section composables with ProfileBody in ProfileSections,
 * but here the theme arrives as a State and logout only raises the showLogout flag that the caller
 * owns and acts on.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.BuildConfig
import com.dorvevik.bus.domain.brand.BrandConfig
import com.dorvevik.bus.presentation.components.AppCard
import com.dorvevik.bus.presentation.components.SecondaryButton
import com.dorvevik.bus.presentation.motion.parallaxCollapse
import com.dorvevik.bus.presentation.viewmodel.ProfileData
import com.dorvevik.bus.util.AppSettings

/**
 * Profile and theme mode stay State objects until ProfileHeaderContent and
 * ProfileAppearanceContent read them, so their values are read inside those card contents rather
 * than in this column.
 */
internal class ProfileScreenBody(private val scroll: ScrollState, private val brand: BrandConfig, private val profile: State<ProfileData>, private val navigator: Navigator, private val settings: AppSettings, private val themeMode: State<String>, private val showLogout: MutableState<Boolean>) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The caller's padding is applied before verticalScroll, so it shrinks the viewport, while
        // the 16/8 dp padding after it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scroll)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Current scroll offset drives the header's collapse effect
            val progress = remember(scroll) { { scroll.value.toFloat() } }
            // The offset is passed as a lambda, so scroll.value is read only when parallaxCollapse
            // calls it, not during this composition; remember(scroll) keeps the same lambda while
            // the ScrollState is unchanged.
            AppCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .parallaxCollapse(progress)
            ) { ProfileHeaderContent(profile) }

            // Each section is a label followed by a full-width card; the column's 16 dp spacing
            // separates all of them, labels included.
            SectionLabel("Opciones")
            AppCard(modifier = Modifier.fillMaxWidth()) { ProfileNavContent(navigator, brand) }

            SectionLabel("Apariencia")
            AppCard(modifier = Modifier.fillMaxWidth()) { ProfileAppearanceContent(settings, themeMode) }

            // A null or blank address hides the whole Support section, label included.
            val supportEmail = brand.supportEmail?.takeIf { it.isNotBlank() }
            // let runs only for a non-null value, and it is then the address already checked to be
            // non-blank.
            supportEmail?.let {
                SectionLabel("Soporte")
                AppCard(modifier = Modifier.fillMaxWidth()) { ProfileSupportContent(it) }
            }
            // Clicking only sets the caller-owned flag; the lambda is remembered without keys, so
            // it keeps the first showLogout it saw.
            SecondaryButton(text = "Cerrar sesión", icon = Icons.AutoMirrored.Filled.ExitToApp, onClick = remember { { showLogout.value = true } })
            // The 16 dp bottom padding adds room under the version line at the end of the scroll,
            // on top of the column's own 8 dp.
            Text(
                "${brand.appName} v${BuildConfig.VERSION_NAME}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}

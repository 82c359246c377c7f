/*
 * Draws the brand's header block: the bus image, then the app name taken from LocalBrand. The same
 * gap sits between the image and the name and again after the name, all centred in one column.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.dorvevik.bus.presentation.theme.LocalBrand
import dordevio.composeapp.generated.resources.Res
import dordevio.composeapp.generated.resources.ic_bus_top
import org.jetbrains.compose.resources.painterResource

/** The organisation's mark: the bus and the brand's app name. */
@Composable
fun BrandHero(logoSize: Dp, spacing: Dp) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The image is half as wide as it is tall; for example, logoSize 96 dp gives 48 × 96 dp.
        // It is decorative, so it has no content description.
        Image(painterResource(Res.drawable.ic_bus_top), contentDescription = null, Modifier.size(logoSize / 2, logoSize))
        Spacer(Modifier.height(spacing))
        Text(LocalBrand.current.appName, style = MaterialTheme.typography.headlineSmall)
        // The trailing spacer keeps the same gap before whatever follows this block.
        Spacer(Modifier.height(spacing))
    }
}

/*
 * Keeps the two fixed blocks at the top of the organisation-code screen as composable lambda
 * values, so OrganizationCodeScreenBody can pass each one straight to Staggered as its content.
 * Neither block takes parameters or reads state.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dordevio.composeapp.generated.resources.Res
import dordevio.composeapp.generated.resources.ic_bus_top
import org.jetbrains.compose.resources.painterResource

/** The fixed blocks of the organisation-code screen that OrganizationCodeScreenBody staggers in. */
internal object OrganizationCodeScreenBlocks {
    /** Header: the bus and the greeting. */
    val header: @Composable () -> Unit = {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A null contentDescription leaves the bus image out of accessibility, so the greeting
            // below is what gets announced; the image is fixed at 36 by 72 dp.
            Image(painterResource(Res.drawable.ic_bus_top), contentDescription = null, Modifier.size(36.dp, 72.dp))
            Text("¡Bienvenido!", style = MaterialTheme.typography.headlineMedium)
        }
    }

    /** What the screen asks for. */
    val prompt: @Composable () -> Unit = {
        Text(
            "Ingresá el código que te dio tu empresa de transporte.",
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
    }
}

// STAND-IN for the camera preview and its QR decoder (a device): it shows a framed dark box in
// place of the preview and hands on every code QRScannerManager delivers, as if the camera had read it.
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.util.QRScannerManager
import org.koin.compose.koinInject

/** Camera area of the QR scanner; calls [onQrScanned] with each code read. */
@Composable
fun QRScannerView(modifier: Modifier, onQrScanned: (String) -> Unit) {
    val scanner: QRScannerManager = koinInject()
    val onCode by rememberUpdatedState(onQrScanned)
    LaunchedEffect(scanner) { scanner.codes.collect { onCode(it) } }

    Box(
        modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF121212)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Box(Modifier.size(180.dp).border(3.dp, Color.White, RoundedCornerShape(12.dp)))
            Text(
                "Apuntá la cámara al código QR",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

package com.dorvevik.bus.presentation.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * The app's shape set, read through [LocalAppShapes] by the getters of [AppShape]. The last five
 * fields keep the narrower [RoundedCornerShape] type that [AppShape] exposes for them.
 */
@Immutable
class AppShapes(
    val buttonPrimary: CornerBasedShape = RoundedCornerShape(14.dp),
    val buttonSecondary: CornerBasedShape = RoundedCornerShape(14.dp),
    val inputField: CornerBasedShape = RoundedCornerShape(12.dp),
    val floatingActionButton: CornerBasedShape = RoundedCornerShape(16.dp),
    val chip: CornerBasedShape = RoundedCornerShape(8.dp),
    val card: CornerBasedShape = RoundedCornerShape(16.dp),
    val cardSmall: CornerBasedShape = RoundedCornerShape(12.dp),
    val cardLarge: CornerBasedShape = RoundedCornerShape(24.dp),
    val dialog: CornerBasedShape = RoundedCornerShape(24.dp),
    val bottomSheet: CornerBasedShape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
    val modal: CornerBasedShape = RoundedCornerShape(20.dp),
    val stopMarker: CornerBasedShape = CircleShape,
    val listItem: CornerBasedShape = RoundedCornerShape(12.dp),
    val QRContainer: CornerBasedShape = RoundedCornerShape(20.dp),
    val busMarker: RoundedCornerShape = RoundedCornerShape(8.dp),
    val routeIndicator: RoundedCornerShape = RoundedCornerShape(50),
    val statusBadge: RoundedCornerShape = RoundedCornerShape(50),
    val mapButton: RoundedCornerShape = RoundedCornerShape(12.dp),
    val avatar: RoundedCornerShape = RoundedCornerShape(50),
)

/** Shapes of the nearest [AppTheme]; the defaults outside one. */
val LocalAppShapes = staticCompositionLocalOf { AppShapes() }

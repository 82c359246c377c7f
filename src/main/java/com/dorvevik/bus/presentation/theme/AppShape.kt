/*
 * Exposes the app's component shapes as read-only properties whose @Composable getters look up
 * LocalAppShapes.current on every read, so the values come from the nearest enclosing
 * CompositionLocal provider. They can only be read during composition, and a nested provider
 * changes the shapes for that subtree alone.
 */
package com.dorvevik.bus.presentation.theme

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable

/**
 * Objeto para acesso aos shapes do Vibra Bus.
 *
 * Fornece acesso centralizado aos shapes via CompositionLocal.
 *
 * Uso:
 * ```kotlin
 * Box(
 *     modifier = Modifier.clip(AppShape.Avatar)
 * )
 * ```
 */
object AppShape {
    // Material 3 Components
    val ButtonPrimary: CornerBasedShape
        /**
         * There is no backing field, so nothing is cached: each read resolves the CompositionLocal
         * again, and a recomposition under a different provider returns that provider's shape.
         */
        @Composable get() = LocalAppShapes.current.buttonPrimary

    val ButtonSecondary: CornerBasedShape
        @Composable get() = LocalAppShapes.current.buttonSecondary

    val InputField: CornerBasedShape
        @Composable get() = LocalAppShapes.current.inputField

    val FloatingActionButton: CornerBasedShape
        @Composable get() = LocalAppShapes.current.floatingActionButton

    val Chip: CornerBasedShape
        @Composable get() = LocalAppShapes.current.chip

    val Card: CornerBasedShape
        @Composable get() = LocalAppShapes.current.card

    val CardSmall: CornerBasedShape
        @Composable get() = LocalAppShapes.current.cardSmall

    val CardLarge: CornerBasedShape
        @Composable get() = LocalAppShapes.current.cardLarge

    val Dialog: CornerBasedShape
        @Composable get() = LocalAppShapes.current.dialog

    val BottomSheet: CornerBasedShape
        @Composable get() = LocalAppShapes.current.bottomSheet

    val Modal: CornerBasedShape
        @Composable get() = LocalAppShapes.current.modal

    // Custom Components
    val StopMarker: CornerBasedShape
        @Composable get() = LocalAppShapes.current.stopMarker

    val ListItem: CornerBasedShape
        @Composable get() = LocalAppShapes.current.listItem

    val QRContainer: CornerBasedShape
        @Composable get() = LocalAppShapes.current.QRContainer

    /**
     * From here on, the type narrows to RoundedCornerShape, so callers of these five properties
     * get the concrete rounded type rather than the CornerBasedShape base.
     */
    val BusMarker: RoundedCornerShape
        @Composable get() = LocalAppShapes.current.busMarker

    val RouteIndicator: RoundedCornerShape
        @Composable get() = LocalAppShapes.current.routeIndicator

    val StatusBadge: RoundedCornerShape
        @Composable get() = LocalAppShapes.current.statusBadge

    val MapButton: RoundedCornerShape
        @Composable get() = LocalAppShapes.current.mapButton

    /**
     * Avatar uses the same per-read lookup as the others, so clipping with it follows the current
     * provider.
     */
    val Avatar: RoundedCornerShape
        @Composable get() = LocalAppShapes.current.avatar
}

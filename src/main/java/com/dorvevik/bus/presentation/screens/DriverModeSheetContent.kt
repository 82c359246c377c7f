/*
 * Shows a padded column with an accessibility-heading title above a lazily built list holding one
 * StopItemContent row per stop, then a trailing spacer item. The view model, active plate and
 * selector visibility state are handed to every row unchanged.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dorvevik.bus.data.model.StopWithPivotDto
import com.dorvevik.bus.presentation.viewmodel.DriverModeViewModel

/**
 * Bottom sheet content that lets the driver pick the stop they arrived at.
 */
@Composable
internal fun ColumnScope.DriverModeSheetContent(
    stops: List<StopWithPivotDto>,
    viewModel: DriverModeViewModel,
    activePlate: State<String>,
    showStopSelector: MutableState<Boolean>
) {
    // The 20 dp horizontal padding wraps both the title and the list, so they share one left edge.
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        Text(
            text     = "¿En qué parada llegaste?",
            color    = MaterialTheme.colorScheme.onSurface,
            style    = MaterialTheme.typography.titleLarge,
            modifier = Modifier
                .padding(vertical = 12.dp)
                .semantics { heading() } // marks the title as an accessibility heading
        )

        // The 8 dp gap falls between any two consecutive items, including the last stop and the
        // spacer.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows are keyed by stop id, so each row keeps its state when the list changes;
            // duplicate ids make LazyColumn throw.
            items(
                items = stops,
                key   = { it.id }
            ) { stop ->
                StopItemContent(
                    stop         = stop,
                    viewModel    = viewModel,
                    activePlate  = activePlate,
                    showSelector = showStopSelector
                )
            }
            // This item follows the stops even when the list is empty.
            item { LazyColumnScrollSpacer() }
        }
    }
}

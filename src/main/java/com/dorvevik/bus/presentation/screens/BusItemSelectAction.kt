/*
 * Binds one bus to onSelect, so a no-argument call selects that bus.
 */
package com.dorvevik.bus.presentation.screens

import com.dorvevik.bus.data.model.BusCatalogItem

internal class BusItemSelectAction(
    private val onSelect: (BusCatalogItem) -> Unit,
    private val bus: BusCatalogItem
) : Function0<Unit> {
    override fun invoke() { onSelect(bus) }
}

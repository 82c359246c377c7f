package com.dorvevik.bus.presentation.screens

import com.dorvevik.bus.data.model.BusCatalogItem

// Maps a list index to the key of the item at that index.
class BusItemKey(
    private val key: (BusCatalogItem) -> Any,
    private val items: List<BusCatalogItem>
) : Function1<Int, Any> {
    /**
     * The index must lie in 0 until items.size; any other index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

package com.dorvevik.bus.presentation.screens

// Default content type for every list item: none.
object BusItemDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Gives the same null result for any item, including null, so no item is told apart.
     */
    override fun invoke(item: Any?): Nothing? = null
}

package com.dorvevik.bus.data.api

/** In-memory store of ETag and response body per request URL. */
internal object ConditionalCache {
    private val entries = HashMap<String, Entry>()

    fun get(url: String): Entry? = entries[url]
    /**
     * A second put for the same URL replaces its earlier ETag and body.
     */
    fun put(url: String, etag: String, body: String) { entries[url] = Entry(etag, body) }
    fun clear() { entries.clear() }

    class Entry(val etag: String, val body: String)
}

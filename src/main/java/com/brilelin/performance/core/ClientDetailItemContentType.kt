package com.brilelin.performance.core

// Maps a lazy-list index to the content type of the item at that position.
private class ClientDetailItemContentType(private val contentType: (VideoItem) -> Any?, private val items: List<VideoItem>) : (Int) -> Any? {
    /**
     * index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

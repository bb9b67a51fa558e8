package com.brilelin.performance.core

// Maps a lazy-list index to the key of the item at that position.
private class ClientDetailItemKey(private val key: (VideoItem) -> Any, private val items: List<VideoItem>) : (Int) -> Any {
    /**
     * key should give each video a distinct value, since lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

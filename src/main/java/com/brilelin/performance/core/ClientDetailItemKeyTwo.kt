/*
 * Returns the key the supplied function gives items[index].
 */
package com.brilelin.performance.core

private class ClientDetailItemKeyTwo(private val key: (VideoItem) -> Any, private val items: List<VideoItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

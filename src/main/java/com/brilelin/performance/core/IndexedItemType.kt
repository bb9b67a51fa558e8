/*
 * Maps a list index to an item type that is always null.
 */
package com.brilelin.performance.core

private class IndexedItemType(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

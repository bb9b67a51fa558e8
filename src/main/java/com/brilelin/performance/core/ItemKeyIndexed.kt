/*
 * Builds an item key from both the list index and the item found there.
 */
package com.brilelin.performance.core

private class ItemKeyIndexed(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}

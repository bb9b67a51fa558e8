/*
 * Turns a per-item key function into one that takes a list index.
 */
package com.brilelin.performance.core

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

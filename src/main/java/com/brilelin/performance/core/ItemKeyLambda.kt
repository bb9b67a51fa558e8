package com.brilelin.performance.core

/** Maps an item index to the key of the item at that index. */
private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * index must lie within items; otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

package com.brilelin.performance.core

/** Maps an item index to the key of the item at that index. */
private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * p1 must be a valid index into items; otherwise the list lookup throws.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}

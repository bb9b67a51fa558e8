package com.brilelin.performance.core

/** Maps an item index to the content type of the item at that index. */
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * p1 must be a valid index into items; otherwise the list lookup throws.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}

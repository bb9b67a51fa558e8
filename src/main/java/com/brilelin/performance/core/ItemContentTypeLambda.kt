package com.brilelin.performance.core

/** Maps an item index to the content type of the item at that index. */
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * index must lie within items; otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Returns the content type that the given function assigns to items[index].
 */
package com.brilelin.performance.core

private class ClientDetailItemContentTypeTwo(private val contentType: (VideoItem) -> Any?, private val items: List<VideoItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package com.brilelin.performance.core

/** Content type lookup for the items of the v2.10 videos list. */
class VideosV210ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; each item, null included, goes to contentType as it is.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

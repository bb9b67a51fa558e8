/*
 * A content-type function that returns null for every item.
 */
package com.brilelin.performance.core

private object ClientDetailNoContentType : (VideoItem) -> Any? {
    override fun invoke(item: VideoItem): Any? = null
}

/*
 * Adapts a per-record content-type function into an index-based lookup over items.
 */
package com.brilelin.performance.core

private class InjuryItemContentType(
    private val contentType: (InjuryRecord) -> Any?,
    private val items: List<InjuryRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

/*
 * Adapts a per-record key function into an index-based lookup over items.
 */
package com.brilelin.performance.core

private class InjuryItemKey(
    private val key: (InjuryRecord) -> Any,
    private val items: List<InjuryRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

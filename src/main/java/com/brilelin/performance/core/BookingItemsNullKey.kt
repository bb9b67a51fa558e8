/*
 * An item function that returns null for any item it is given.
 */
package com.brilelin.performance.core

internal object BookingItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

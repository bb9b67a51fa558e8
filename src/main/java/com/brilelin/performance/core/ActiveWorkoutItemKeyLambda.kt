/*
 * Adapts a two-argument key function into a key lookup that takes only the index.
 */
package com.brilelin.performance.core

class ActiveWorkoutItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

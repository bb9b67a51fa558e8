package com.brilelin.performance.core

/** LazyColumn item key by index: applies [key] to the item at that index. */
private class ExerciseLibraryItemKey<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws if the index is out of range. LazyColumn requires each key to be unique in the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

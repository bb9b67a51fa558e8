package com.brilelin.performance.core

/** LazyColumn `contentType` by index: applies [contentType] to the item at that index. */
private class ExerciseLibraryItemContentType<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Items must be the same list the LazyColumn uses, or indices point at the wrong item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

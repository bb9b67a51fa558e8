package com.brilelin.performance.core

class ActiveWorkoutItemContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup only checks the index.
        items[index]
        // The same null is returned for every index.
        return null
    }
}

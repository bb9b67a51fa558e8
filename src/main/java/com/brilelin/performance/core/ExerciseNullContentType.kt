package com.brilelin.performance.core

/** Default LazyColumn `contentType`: null for every item. */
private object ExerciseNullContentType : (Any) -> Nothing? {
    /**
     * Null for every item lets any row's composition be reused for any other row.
     */
    override fun invoke(item: Any): Nothing? = null
}

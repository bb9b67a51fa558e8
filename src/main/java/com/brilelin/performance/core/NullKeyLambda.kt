package com.brilelin.performance.core

/** Default items content type: every item maps to null. */
private object NullKeyLambda : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}

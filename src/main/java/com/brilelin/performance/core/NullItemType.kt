/*
 * A single shared function that ignores its item and always returns null.
 */
package com.brilelin.performance.core

private object NullItemType : Function1<Any?, Nothing?> { override fun invoke(item: Any?): Nothing? = null }

/*
 * Function object that ignores its argument and returns null for every item.
 */
package com.brilelin.performance.core

private object InjuryItemNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

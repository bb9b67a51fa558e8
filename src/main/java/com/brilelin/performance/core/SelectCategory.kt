package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

/** Picks the builder's category filter; a blank value means every category. */
internal fun selectCategory(value: String, category: MutableState<String>) {
    category.value = value
}

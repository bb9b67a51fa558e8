/*
 * Wraps the discovery stack as a lazy list entry, passing its backend and accent colour straight
 * through on each composition.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class HomeDiscoveryLazyItem(
    private val backend: JohnixBackend,
    private val accent: Color
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        HomeDiscoveryStackV2120(backend, accent)
    }
}

/*
 * Holds a backend and an accent colour so that a lazy list item can render HomeDiscoveryStackV2120
 * with both values.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class HomeDiscoveryItem(
    private val backend: JohnixBackend,
    private val accent: Color
) {
@Composable
fun LazyItemScope.Content() { HomeDiscoveryStackV2120(backend,accent)
}
}

package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver: can only be called inside a Row-based container's content.
 */
@Composable
internal fun RowScope.HomeDiscoveryV2120CloseButton() {
    Text("CLOSE")
}

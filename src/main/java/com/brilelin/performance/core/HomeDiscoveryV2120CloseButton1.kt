package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Private top-level, so only this file sees it; the same name in another file does not clash.
 */
@Composable
private fun RowScope.HomeDiscoveryV2120CloseButton() {
    Text("CLOSE")
}

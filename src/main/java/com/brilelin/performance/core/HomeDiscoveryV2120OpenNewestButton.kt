/*
 * Emits a single 10 sp uppercase label with no icon, and can only be called from inside a Row's
 * content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.HomeDiscoveryV2120OpenNewestButton() {
    Text(
        "OPEN NEWEST RESULTS",
        fontSize = 10.sp
    )
}

/*
 * Draws a bug-report icon at 18 dp, smaller than Material's default 24 dp icon size.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BugReportIcon() {
    Icon(
        imageVector = Icons.Default.BugReport,
        contentDescription = "Send workout diagnostic",
        modifier = Modifier.size(18.dp)
    )
}

/*
 * Emits a 16 dp open-in-new icon, a 4 dp gap and a "SOURCE" label, placed left to right by the
 * enclosing Row.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.HomeDiscoveryV2120SourceButton() {
    // The icon has no content description, so the text alone names this control for accessibility.
    Icon(
        Icons.Default.OpenInNew,
        null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    // No font size is passed, so the label uses the ambient text style.
    Text("SOURCE")
}

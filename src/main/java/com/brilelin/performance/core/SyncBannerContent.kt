/*
 * Shows the notice held in shared state and lets the user dismiss it; whether the banner appears
 * at all is decided by the caller.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The sync notice in the accent colour with a close button that clears it. */
@Composable
internal fun SyncBannerContent(accent: Color, syncNotice: MutableState<String>) {
    Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(syncNotice.value, Modifier.weight(1f), color = accent, fontSize = 11.sp)
        // Blanking the notice dismisses it: the root view draws this banner only while the notice
        // is not blank, so the whole banner disappears.
        IconButton({ syncNotice.value = "" }) { PerformanceCloseIcon() }
    }
}

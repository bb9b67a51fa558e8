/*
 * Fills a search button's row from a shared busy flag: a small spinner and a searching label while
 * the flag is true, and a refresh icon and a find label otherwise. The search routine toggles that
 * flag, so reading busy.value here recomposes the row when a search starts and when it ends.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SearchButtonContent(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        if (busy.value) {
            CircularProgressIndicator(Modifier.size(16.dp), color = Color.Black, strokeWidth = 2.dp)
        } else {
            Icon(Icons.Default.Refresh, null, Modifier.size(17.dp))
        }
        // The spacer stays in both states, which keeps the gap between the icon and the label
        // fixed.
        Spacer(Modifier.width(6.dp))
        Text(
            if (busy.value) "SEARCHING…" else "FIND NEWEST WORKOUT",
            fontSize = 10.sp,
        )
    }
}

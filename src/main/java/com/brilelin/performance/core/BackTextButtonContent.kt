/*
 * Emits a single "BACK" text as row content for a button's slot.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.BackTextButtonContent() {
    Text("BACK")
}

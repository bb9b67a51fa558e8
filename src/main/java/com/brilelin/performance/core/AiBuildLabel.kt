/*
 * Renders a small, extra-heavy "AI BUILD" tag as row content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.AiBuildLabel() {
    // 9 sp scales with the user's font-size setting, so the tag grows with larger system text.
    Text("AI BUILD", fontSize = 9.sp, fontWeight = FontWeight.Black)
}

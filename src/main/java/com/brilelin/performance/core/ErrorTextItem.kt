/*
 * Shows the current error text in small red type, reading the shared error state so the text
 * redraws when it changes.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun LazyItemScope.ErrorTextItem(error: MutableState<String>) {
    Text(error.value, color = Color(0xFFFF7777), fontSize = 10.sp)
}

/*
 * Shows the shared message text as a small bold, accent-coloured lazy-list item. Reading
 * message.value inside the composable makes it redraw whenever that state changes.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ClientDetailMessageItem(private val accent: Color, private val message: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Text(message.value, color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/*
 * Renders an error message as small light-red text inside a lazy list item, from either a mutable
 * state or a plain string.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ErrorText(error: MutableState<String>) {
    // Reading value during composition makes the text update when the state changes.
    Text(error.value, color = Color(0xFFFF7777), fontSize = 10.sp)

}

@Composable
internal fun LazyItemScope.ErrorText(error: String) {
    Text(error, color = Color(0xFFFF7777), fontSize = 10.sp)
}

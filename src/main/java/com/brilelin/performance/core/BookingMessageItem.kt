/*
 * Lazy-list item that shows the shared message text in the accent colour; reading msg.value here
 * recomposes the Text whenever the message changes.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class BookingMessageItem(
    private val accent: Color,
    private val msg: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(msg.value, color = accent)
    }
}

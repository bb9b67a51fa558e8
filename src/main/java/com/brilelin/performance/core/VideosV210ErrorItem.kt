/*
 * Renders one lazy-list row with the current error text in red; reading err.value during
 * composition redraws the row when the message changes.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class VideosV210ErrorItem(private val err: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() { Text(err.value, color = Color(0xFFFF7777)) }
}

/*
 * Renders one lazy-list row with the localized no-videos message in muted color.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class VideosV210EmptyItem(private val lang: Language) {
    @Composable
    fun LazyItemScope.Content() { Text(T.s(lang, "no_videos"), color = v210Muted) }
}

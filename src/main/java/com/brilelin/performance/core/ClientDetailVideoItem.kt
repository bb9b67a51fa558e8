/*
 * Draws the video at a given list index inside a card with the v210Panel background, leaving the
 * body to VideosV210ItemContent with the language and accent colour.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ClientDetailVideoItem(private val items: List<VideoItem>, private val accent: Color, private val lang: Language) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
            VideosV210ItemContent(item, lang, accent)
        }
    }
}

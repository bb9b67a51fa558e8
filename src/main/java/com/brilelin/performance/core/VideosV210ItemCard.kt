/*
 * Renders one entry of a lazy video list as a full-width card, drawing its body with
 * VideosV210ItemContent. Clicking is enabled only in TRAINER mode, and a click runs a
 * VideoSelectAction that shares the `selected` state.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Card for one item of the v2.10 videos list; clickable only in trainer mode. */
class VideosV210ItemCard(
    private val items: List<*>,
    private val mode: AppMode,
    private val selected: MutableState<VideoItem?>,
    private val lang: Language,
    private val accent: Color,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
        ) {
        // The cast throws if the element is not a VideoItem, and the index must lie within
        // `items`.
        val v = items[index] as VideoItem
        val isTrainer = mode == AppMode.TRAINER
        // The action is keyed on `v`, so it is rebuilt only when this slot shows a different item.
        val onClick = remember(v) { VideoSelectAction(v, selected) }

        // Outside trainer mode the card still renders but ignores clicks.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = isTrainer, onClick = onClick),
            colors = CardDefaults.cardColors(containerColor = v210Panel)
        ) {
            VideosV210ItemContent(v, lang, accent)
        }
    }
}

/*
 * Lays out two tiles side by side on the home list, one opening the video screen and one opening
 * the booking screen. Their titles and subtitles are looked up by translation key for the current
 * language.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class VideosAndBookingRow(
    private val lang: Language,
    private val accent: Color,
    private val go: (VScreen) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Technique Videos + Booking tile pair.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each tile gets weight(1f) from the Row scope, so the two split the width left after
            // the 8.dp gap evenly, whatever the length of their text.
            HomeTile(Icons.Default.Videocam, T.s(lang, "technique_videos"), T.s(lang, "upload"), accent, Modifier.weight(1f)) { go(VScreen.VIDEOS) }
            HomeTile(Icons.Default.CalendarMonth, T.s(lang, "booking"), T.s(lang, "request_session"), accent, Modifier.weight(1f)) { go(VScreen.BOOKING) }
        }
    }
}

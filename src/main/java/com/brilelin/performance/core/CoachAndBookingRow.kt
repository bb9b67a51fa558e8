/*
 * Builds a row of two equal-width home tiles, one leading to the coach screen and one to booking,
 * each handing HomeTile a lambda that calls go with its target screen.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CoachAndBookingRow(
    private val language: Language,
    private val coachOk: Boolean,
    private val accent: Color,
    private val go: (VScreen) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Equal 1f weights split the width left after the 8.dp gap evenly between the two tiles.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The value depends only on coachOk: true shows the literal Connected and false shows
            // Open, and neither string goes through the language lookup that the labels use.
            HomeTile(
                Icons.Default.AutoAwesome,
                T.s(language, "coach"),
                if (coachOk) "Connected" else "Open",
                accent,
                Modifier.weight(1f),
            ) { go(VScreen.COACH) }
            // The value is a fixed text looked up under the request_session key, not anything
            // derived from state.
            HomeTile(
                Icons.Default.CalendarMonth,
                T.s(language, "booking"),
                T.s(language, "request_session"),
                accent,
                Modifier.weight(1f),
            ) { go(VScreen.BOOKING) }
        }
    }
}

/*
 * Shows a full-width row of two tiles on the home list: one opens the progress screen and the
 * other opens the coach screen, each by passing the matching VScreen to the navigation callback
 * go. Tile labels come from T.s in the current language, while the subtitles are fixed text.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProgressAndCoachRow(
    lang: Language,
    accent: Color,
    go: (VScreen) -> Unit
) {
    // Both tiles use weight(1f), so they share the row width equally after the 8 dp gap. Top
    // alignment lines up their top edges if their heights differ.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        HomeTile(
            icon = Icons.Default.ShowChart,
            label = T.s(lang, "progress"),
            sub = "History & PRs",
            accent = accent,
            modifier = Modifier.weight(1f)
        ) { go(VScreen.PROGRESS) }

        HomeTile(
            icon = Icons.Default.Person,
            label = T.s(lang, "coach"),
            sub = "Alex",
            accent = accent,
            modifier = Modifier.weight(1f)
        ) { go(VScreen.COACH) }
    }
}

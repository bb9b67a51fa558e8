/*
 * Shows the workout run in progress as a tappable card tinted with the accent colour, listing its
 * cleaned title, elapsed clock and completed set count, and calls onResume when tapped. The
 * LazyItemScope receiver means it can only be called from a lazy list item.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * Resume card for the workout run in progress on the home screen.
 */
@Composable
internal fun LazyItemScope.HomeActiveCard(accent: Color, onResume: () -> Unit, activeRun: WorkoutRun) {
    val run = activeRun
    // The click handler sits on the whole card, so a tap anywhere on it resumes the run.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onResume),
        colors = CardDefaults.cardColors(containerColor = accent.copy(alpha = 0.13f)),
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.PlayCircle, null, Modifier.size(22.dp), tint = accent)
            Spacer(Modifier.width(8.dp))
            // Weight 1 gives this column all leftover width, which keeps the chevron pinned to the
            // right edge.
            Column(Modifier.weight(1f)) {
                Text("IN PROGRESS", fontSize = 10.sp, fontWeight = FontWeight.Black, color = accent)
                Text(cleanWorkoutTitleV214(run.plan.title), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                val clock = secClock(run.durationSeconds())
                // Only sets marked done are counted, across every exercise. For example, 3 and 1
                // done sets give 4, and no exercises give 0.
                val sets = run.exercises.sumOf { it.sets.count { s -> s.done } }
                Text("$clock • $sets sets", fontSize = 9.sp, color = v210Muted)
            }
            Icon(Icons.Default.ChevronRight, null, Modifier.size(18.dp))
        }
    }
}

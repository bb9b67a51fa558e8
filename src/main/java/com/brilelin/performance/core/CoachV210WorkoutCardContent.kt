/*
 * Shows a heading in the accent colour, the workout title, and an optional muted summary line made
 * only of the fields that hold usable values.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable internal fun CoachV210WorkoutCardContent(accent: Color, workout: CompletedWorkoutSummaryV2118) {
Column(modifier=Modifier.fillMaxWidth().padding(13.dp)) {
Text("LATEST COMPLETED WORKOUT", color=accent, fontWeight=FontWeight.Black)
Text(workout.title, modifier=Modifier.padding(top=4.dp), fontSize=19.sp, fontWeight=FontWeight.Bold)
// Summary line: duration, session RPE, feeling and active calories, skipping what is missing
val details = buildList {
// Zero or negative durations are left out.
if (workout.durationSeconds > 0) add(secClock(workout.durationSeconds))
workout.sessionRpe?.let { add("RPE " + fmtV210(it)) }
if (workout.feeling.isNotBlank()) add(workout.feeling)
// Null or non-positive calories are skipped; toInt truncates, so 251.9 shows as "251 kcal".
workout.activeCaloriesKcal?.takeIf { it > 0.0 }?.let { add("${it.toInt()} kcal") }
}.joinToString(" • ")
// If every field was skipped, the joined string is empty and no summary Text is drawn.
if (details.isNotBlank()) Text(details, color=v210Muted)
}
}

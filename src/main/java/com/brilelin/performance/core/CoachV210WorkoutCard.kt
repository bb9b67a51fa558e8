/*
 * Puts the workout content inside a card coloured with the shared v210Panel background, passing
 * accent and workout through unchanged.
 */
package com.brilelin.performance.core

import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable internal fun CoachV210WorkoutCard(accent: Color, workout: CompletedWorkoutSummaryV2118) {
Card(colors=CardDefaults.cardColors(containerColor=v210Panel)) { CoachV210WorkoutCardContent(accent, workout) }
}

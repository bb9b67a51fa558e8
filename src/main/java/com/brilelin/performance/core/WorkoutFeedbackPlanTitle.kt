/*
 * Shows a workout plan's title, passed through cleanWorkoutTitleV214, as bold text in the given
 * accent colour inside a lazy list item.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LazyItemScope.PlanTitle(plan: WorkoutPlan, accent: Color) {
    Text(cleanWorkoutTitleV214(plan.title), color = accent, fontWeight = FontWeight.Bold)

}

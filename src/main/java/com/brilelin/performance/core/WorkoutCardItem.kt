/*
 * Renders a lazy list item as a card filled with v210Panel. All seven constructor values pass
 * unchanged to WorkoutCardColumnContent, which decides what the card shows.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class WorkoutCardItem(
    private val completed: Boolean,
    private val restDay: Boolean,
    private val accent: Color,
    private val state: String,
    private val plan: WorkoutPlan?,
    private val inProgress: Boolean,
    private val onStart: (WorkoutPlan)->Unit
) {
@Composable
fun LazyItemScope.Content() { Card(
        colors = CardDefaults.cardColors(containerColor = v210Panel)
    ) {
        // Card's content lambda provides the ColumnScope receiver that
        // WorkoutCardColumnContent.Content requires.
        WorkoutCardColumnContent(completed,restDay,accent,state,plan,inProgress,onStart).run {  Content() }
    }
}
}

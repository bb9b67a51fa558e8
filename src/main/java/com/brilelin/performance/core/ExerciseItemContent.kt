package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

@androidx.compose.runtime.Composable
private fun ExerciseItemContent(
    scope: androidx.compose.foundation.lazy.LazyItemScope,
    i: Int,
    items: List<ExerciseInfo>,
    selected: SnapshotStateList<PlanExercise>,
    media: ExerciseMediaRepository,
    accent: Long,
    injuries: List<*>
) {
    // i must be a valid index into items.
    val name = items[i]
    // The click handler is remembered by exercise only, so it keeps the selected list it was first
    // built with.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = remember(name) { SelectExerciseAction(selected, name) }),
        colors = CardDefaults.cardColors(containerColor = v210Panel)
    ) {
        ExerciseCardContent(name, media, accent, injuries)
    }
}

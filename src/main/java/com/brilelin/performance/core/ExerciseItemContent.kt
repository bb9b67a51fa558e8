/*
 * Draws one lazy-list row by taking the exercise at index i and showing it as a search card.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color

@androidx.compose.runtime.Composable
internal fun ExerciseItemContent(
    scope: androidx.compose.foundation.lazy.LazyItemScope,
    i: Int,
    items: List<ExerciseInfo>,
    selected: SnapshotStateList<PlanExercise>,
    media: ExerciseMediaRepository,
    accent: Color,
    injuries: List<*>
) {
    val name = items[i]
    // Keying remember on the exercise keeps the same select action across recompositions until the
    // exercise changes.
    ExerciseSearchCardV214(name, media, accent, remember(name) { BuilderSelectExerciseAction(selected, name) })
}

/*
 * Renders the exercise at index through BuilderExerciseV210, passing it listeners tied to index
 * and the shared selected list, its selection state, and a callback that stores edits back into
 * items at index.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color

@Composable
fun LazyItemScope.WorkoutBuilderItem(
    index: Int,
    items: SnapshotStateList<PlanExercise>,
    media: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    selected: SnapshotStateList<Int>
) {
    val exercise = items[index]
    // These are remembered by index alone, so if a different selected or items list is passed
    // later, the old listeners are kept.
    val onSelect = remember(index) { exerciseSelectListener(selected, index) }
    val onDeselectAction = remember(index) { exerciseDeselectListener(selected, index) }
    val onToggleSelect = remember(index) { exerciseToggleListener(index, selected) }
    val onRemove = remember(index) { exerciseRemoveListener(index, selected, items) }

    BuilderExerciseV210(
        exercise,
        media,
        lang,
        accent,
        onSelect,
        onDeselectAction,
        onToggleSelect,
        onRemove,
        index in selected
    ) { items[index] = it }
}

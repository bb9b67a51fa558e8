package com.brilelin.performance.core

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Builder click: appends the picked catalog exercise, with the default scheme, to the selection. */
internal class BuilderSelectExerciseAction(
    private val selected: SnapshotStateList<PlanExercise>,
    private val info: ExerciseInfo
) : () -> Unit {
    override fun invoke() {
        selected.add(info.toPlanExercise())
    }
}

package com.brilelin.performance.core

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class BuilderRemoveAction(
    private val selected: SnapshotStateList<PlanExercise>,
    private val index: Int
) : Function0<Unit> {
    /**
     * The index is fixed at construction and must still be valid when invoked.
     */
    override fun invoke() {
        selected.removeAt(index)
    }
}

package com.brilelin.performance.core

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class BuilderMoveDownAction(
    private val index: Int,
    private val selected: SnapshotStateList<PlanExercise>
) : Function0<Unit> {
    override fun invoke() {
        // The last item cannot move further down; for example, index 1 of 4 becomes 2.
        if (index < selected.lastIndex) {
            val item = selected.removeAt(index)
            selected.add(index + 1, item)
        }
    }
}

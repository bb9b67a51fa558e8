package com.brilelin.performance.core

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class BuilderMoveUpAction(
    private val index: Int,
    private val selected: SnapshotStateList<PlanExercise>
) : Function0<Unit> {
    override fun invoke() {
        // Index 0 is already first and stays put; otherwise index 2 moves to 1.
        if (index > 0) {
            val item = selected.removeAt(index)
            selected.add(index - 1, item)
        }
    }
}

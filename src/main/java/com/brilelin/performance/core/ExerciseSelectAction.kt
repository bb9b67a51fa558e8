package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

/** Tap a local library row to select it. */
internal class ExerciseSelectAction(
    private val info: ExerciseInfo,
    private val selected: MutableState<ExerciseInfo?>,
) : () -> Unit {
    /**
     * Overwrites any earlier selection; nothing here ever clears it back to null.
     */
    override fun invoke() {
        selected.value = info
    }
}

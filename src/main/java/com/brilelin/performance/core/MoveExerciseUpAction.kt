/*
 * Click callback that swaps exercise ei with the one above it in run.exercises, then calls
 * persistStructure with the captured state.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class MoveExerciseUpAction(
    private val ei: Int,
    private val run: WorkoutRun,
    private val mode: AppMode,
    private val scope: CoroutineScope,
    private val store: LocalStore,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState,
    private val messageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Row 0, or any negative ei, returns early because nothing lies above it.
        if (ei <= 0) return
        // For [A, B, C] and ei 2, C is removed and reinserted at 1, giving [A, C, B].
        val moved = run.exercises.removeAt(ei)
        run.exercises.add(ei - 1, moved)
        persistStructure(mode, run, scope, store, backend, versionState, messageState)
    }
}

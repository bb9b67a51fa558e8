/*
 * Click callback that swaps exercise ei with the one below it in run.exercises, then calls
 * persistStructure with the captured state.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class MoveExerciseDownAction(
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
        // The last row, or any ei past it, returns early. With 4 exercises lastIndex is 3, so only
        // ei 0 to 2 move.
        if (ei >= run.exercises.lastIndex) return
        // Removing and reinserting at ei + 1 swaps neighbours: for [A, B, C] and ei 0 the list
        // becomes [B, A, C].
        val moved = run.exercises.removeAt(ei)
        run.exercises.add(ei + 1, moved)
        persistStructure(mode, run, scope, store, backend, versionState, messageState)
    }
}

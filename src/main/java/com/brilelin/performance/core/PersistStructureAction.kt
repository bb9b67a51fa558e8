/*
 * No-argument callback that calls persistStructure with its seven captured values. It is the same
 * call that MoveExerciseUpAction and MoveExerciseDownAction make after a reorder, but it changes
 * no order itself.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PersistStructureAction(
    private val mode: AppMode,
    private val run: WorkoutRun,
    private val scope: CoroutineScope,
    private val store: LocalStore,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState,
    private val messageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        persistStructure(mode, run, scope, store, backend, versionState, messageState)
    }
}

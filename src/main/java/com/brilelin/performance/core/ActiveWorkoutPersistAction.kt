/*
 * Wraps a persist call for one workout run as an action with no arguments. It passes the store,
 * mode, coroutine scope, backend and version state it holds straight through.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal class ActiveWorkoutPersistAction(
    private val run: WorkoutRun,
    private val store: LocalStore,
    private val mode: AppMode,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        persist(
            run = run,
            store = store,
            mode = mode,
            scope = scope,
            backend = backend,
            versionState = versionState
        )
    }
}

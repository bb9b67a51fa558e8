/*
 * Callback that forwards a removal request for exercise ei to removeExerciseV2114. It passes the
 * run, the focus target and serial states, and the mode, scope, store, backend, version and
 * message state.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RemoveExerciseAction(
    private val ei: Int,
    private val run: WorkoutRun,
    private val focusTargetState: MutableState<Pair<Int, Int>?>,
    private val focusSerialState: MutableIntState,
    private val mode: AppMode,
    private val scope: CoroutineScope,
    private val store: LocalStore,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState,
    private val messageState: MutableState<String?>,
) : () -> Unit {
    /**
     * ei is fixed when the callback is created and is not bounds-checked here, so a callback built
     * before the list changed still passes the old index.
     */
    override fun invoke() {
        removeExerciseV2114(
            run,
            focusTargetState,
            focusSerialState,
            mode,
            scope,
            store,
            backend,
            versionState,
            messageState,
            ei
        )
    }
}

/*
 * Callback that forwards an unlink request for exercise ei to unlinkExercise. It passes the run,
 * the focus target and serial states, and the mode, scope, store, backend, version and message
 * state.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class UnlinkExerciseAction(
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
     * ei is fixed when the callback is created and goes last in the call. It is not bounds-checked
     * here, so a stale callback passes its original index.
     */
    override fun invoke() {
        unlinkExercise(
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

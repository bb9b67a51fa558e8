/*
 * Handles a tap that marks one set of one exercise done in a workout run. While the run's
 * startedAt is zero it shows a localized toast instead. Otherwise it passes the set index, the
 * exercise index and all the store, focus, mode, backend and version state it holds to markDone.
 */
package com.brilelin.performance.core

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

internal class ActiveWorkoutMarkDoneHandler(
    private val run: WorkoutRun,
    private val context: Context,
    private val lang: Language,
    private val exerciseIndex: Int,
    private val store: LocalStore,
    private val focusManager: FocusManager,
    private val focusTargetState: MutableState<Pair<Int, Int>?>,
    private val focusSerialState: MutableIntState,
    private val mode: AppMode,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState
) : (Int) -> Unit {
    override fun invoke(setIndex: Int) {
        // A startedAt of zero counts as not started, so no set can be marked until the session
        // begins.
        if (run.startedAt == 0L) {
            Toast.makeText(context, T.s(lang, "start_session"), Toast.LENGTH_SHORT).show()
        } else {
            markDone(
                store = store,
                focusManager = focusManager,
                run = run,
                context = context,
                focusTargetState = focusTargetState,
                focusSerialState = focusSerialState,
                mode = mode,
                scope = scope,
                backend = backend,
                versionState = versionState,
                exIndex = exerciseIndex,
                setIndex = setIndex
            )
        }
    }
}

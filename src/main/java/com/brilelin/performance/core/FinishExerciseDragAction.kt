/*
 * Wraps the end of an exercise drag as a no-argument callback that forwards every captured value
 * to finishExerciseDragV2117. It takes the dragged-index, dirty-flag and accumulated-pixel states
 * under the names DragStartAction resets. It also takes the run, persistence, message, list,
 * keyboard and focus state, so the finishing step gets all of them in one call.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class FinishExerciseDragAction(
    private val run: WorkoutRun,
    private val draggingExerciseIndexState: MutableState<Int?>,
    private val dragDirtyState: MutableState<Boolean>,
    private val mode: AppMode,
    private val scope: CoroutineScope,
    private val store: LocalStore,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState,
    private val messageState: MutableState<String?>,
    private val workoutListState: LazyListState,
    private val keyboardVisible: Boolean,
    private val focusTargetState: MutableState<Pair<Int, Int>?>,
    private val focusSerialState: MutableIntState,
    private val dragAccumPxState: MutableFloatState,
) : () -> Unit {
    /**
     * Nothing is checked here, so the call runs on whatever the drag states hold, even if no drag
     * start came first.
     */
    override fun invoke() {
        finishExerciseDragV2117(
            run,
            draggingExerciseIndexState,
            dragDirtyState,
            mode,
            scope,
            store,
            backend,
            versionState,
            messageState,
            workoutListState,
            keyboardVisible,
            focusTargetState,
            focusSerialState,
            dragAccumPxState
        )
    }
}

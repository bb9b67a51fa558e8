/*
 * Builds the callback for the start of a drag on one exercise row. It may drop keyboard focus,
 * then resets the drag state for row ei, then sends a "drag_start" diagnostic. The dragged-index,
 * accumulated-pixel and dirty states it resets carry the same parameter names that
 * DragUpdateAction and FinishExerciseDragAction pass on to their drag functions.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class DragStartAction(
    private val store: LocalStore,
    private val focusManager: FocusManager,
    private val ei: Int,
    private val draggingExerciseIndexState: MutableState<Int?>,
    private val dragAccumPxState: MutableFloatState,
    private val dragDirtyState: MutableState<Boolean>,
    private val mode: AppMode,
    private val workoutListState: LazyListState,
    private val scope: CoroutineScope,
    private val run: WorkoutRun,
    private val keyboardVisible: Boolean,
    private val focusTargetState: MutableState<Pair<Int, Int>?>,
    private val focusSerialState: MutableIntState,
    private val backend: JohnixBackend,
) : () -> Unit {
    override fun invoke() {
        // Focus is cleared only when the runtime config's keyboardAutoDismiss flag is set, and the
        // true argument forces the clear.
        if (store.runtimeConfigV2114().keyboardAutoDismiss) focusManager.clearFocus(true)
        // The index is written before the diagnostic call, so draggingExerciseIndexState already
        // holds ei when emitDiagnosticV2117 receives it. Pixels restart at 0f and the dirty flag
        // at false.
        setDraggingExerciseIndex(draggingExerciseIndexState, ei)
        setDragAccumPx(dragAccumPxState, 0f)
        setDragDirty(dragDirtyState, false)
        // The payload has one field, for example {"from":2} when ei is 2.
        emitDiagnosticV2117(
            mode,
            workoutListState,
            scope,
            run,
            keyboardVisible,
            focusTargetState,
            focusSerialState,
            draggingExerciseIndexState,
            backend,
            "drag_start",
            buildJsonObject { put("from", ei) }
        )
    }
}

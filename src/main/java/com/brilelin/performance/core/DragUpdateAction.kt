/*
 * Wraps the drag-move handling for one exercise row as a (Float) -> Unit callback. Each delta goes
 * to dragExerciseV2117 along with the row index ei and the captured list, density, drag and
 * persistence state. The class keeps no state of its own, so any accumulation lives in the
 * MutableState objects it was given.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

internal class DragUpdateAction(
    private val ei: Int,
    private val run: WorkoutRun,
    private val workoutListState: LazyListState,
    private val density: Density,
    private val draggingExerciseIndexState: MutableState<Int?>,
    private val dragAccumPxState: MutableFloatState,
    private val scope: CoroutineScope,
    private val dragDirtyState: MutableState<Boolean>,
    private val store: LocalStore,
    private val mode: AppMode,
    private val backend: JohnixBackend,
    private val versionState: MutableIntState,
) : (Float) -> Unit {
    /**
     * dy is passed on unchanged, with no scaling or clamping here, as the last argument after ei.
     */
    override fun invoke(dy: Float) {
        dragExerciseV2117(
            run,
            workoutListState,
            density,
            draggingExerciseIndexState,
            dragAccumPxState,
            scope,
            dragDirtyState,
            store,
            mode,
            backend,
            versionState,
            ei,
            dy
        )
    }
}

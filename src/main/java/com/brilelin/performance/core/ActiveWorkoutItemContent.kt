/*
 * Renders one row of the active-workout lazy list. The class is built once with the workout data,
 * the backend handles and the shared Compose state, and its invoke operator is then called with
 * each item index. For that index it works out the exercise's group size and position and which
 * set is active. It then wraps the shared state in per-row action objects and hands everything to
 * ActiveExerciseCardV214. The mutable states passed in (drag index and offset, focus target,
 * version counter, message, selected indices) are shared by all rows, so an action fired from one
 * card changes what every other card reads.
 */
package com.brilelin.performance.core

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

/**
 * Beyond its constructor values it keeps no state of its own. Invoke indexes items, while run is
 * both passed to the actions and scanned for group counts, so the same index is used against items
 * and against run.exercises.
 */
internal class ActiveWorkoutItemContent(
    private val items: List<ExerciseRun>,
    private val run: WorkoutRun,
    private val store: LocalStore,
    private val repository: ExerciseMediaRepository,
    private val language: Language,
    private val accent: Color,
    private val focusManager: FocusManager,
    private val mode: AppMode,
    private val client: ClientProfile?,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val workoutListState: LazyListState,
    private val keyboardVisible: Boolean,
    private val density: Density,
    private val context: Context,
    private val nowState: MutableLongState,
    private val editModeState: MutableState<Boolean>,
    private val infoExerciseState: MutableState<ExerciseInfo?>,
    private val feedbackExerciseState: MutableState<PlanExercise?>,
    private val focusTargetState: MutableState<Pair<Int, Int>?>,
    private val focusSerialState: MutableIntState,
    private val versionState: MutableIntState,
    private val messageState: MutableState<String?>,
    private val exerciseActionsIndexState: MutableState<Int?>,
    private val draggingExerciseIndexState: MutableState<Int?>,
    private val dragAccumPxState: MutableFloatState,
    private val dragDirtyState: MutableState<Boolean>,
    private val substituteIndexState: MutableState<Int?>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Index must be within items, or this lookup throws IndexOutOfBoundsException.
        val exercise = items[index]
        val groupId = exercise.exercise.groupId
        val groupType = exercise.exercise.groupType
        // Size of this exercise's group and its 1-based position within it
        val groupSize = if (groupId.isNotBlank() && groupType.isNotBlank()) {
            // Both groupId and groupType must match. If either one is blank, the size is 0 and the
            // card is treated as ungrouped.
            run.exercises.count { it.exercise.groupId == groupId && it.exercise.groupType == groupType }
        } else {
            0
        }
        // Position is only computed for groups of two or more, so a lone member keeps 0. It counts
        // matching entries in run.exercises up to and including index. With group members at
        // positions 0, 2 and 3 and index 2, take(3) sees positions 0 and 2, giving position 2 of
        // 3.
        val groupIndex = if (groupSize > 1) {
            run.exercises.take(index + 1).count {
                it.exercise.groupId == groupId && it.exercise.groupType == groupType
            }
        } else {
            0
        }
        // -1 marks that no set on this card is active. Only the exercise at
        // run.activeExerciseIndex gets the real set index.
        val activeSetIndex = if (run.activeExerciseIndex == index) run.activeSetIndex else -1
        // Reading these state values during composition subscribes this item, so a change to
        // nowState or to edit mode recomposes the visible cards.
        val now = nowState.value
        val editMode = editModeState.value
        // Each action is remembered under the listed keys and rebuilt only when one of them
        // changes. The shared state holders are passed in but are not keys, since this instance
        // keeps the same holder objects throughout.
        val onEdit = remember(store, focusManager, exercise) {
            InfoExerciseClickAction(store, focusManager, exercise, infoExerciseState)
        }
        // Feedback is offered only in CLIENT mode with a non-null client; otherwise the card gets
        // a null callback.
        val onFeedback = if (mode == AppMode.CLIENT && client != null) {
            remember(exercise) { FeedbackExerciseAction(exercise, feedbackExerciseState) }
        } else {
            null
        }
        val onDismissActions = remember(store, focusManager, index) {
            ExerciseActionsIndexClickAction(store, focusManager, index, exerciseActionsIndexState)
        }
        // Index is a key, so a row whose index changes builds actions bound to the new position
        // instead of reusing ones tied to the old slot.
        val onDragStart = remember(store, focusManager, index, mode, workoutListState, run, keyboardVisible, scope, backend) {
            DragStartAction(store, focusManager, index, draggingExerciseIndexState, dragAccumPxState, dragDirtyState, mode, workoutListState, scope, run, keyboardVisible, focusTargetState, focusSerialState, backend)
        }
        val onDrag = remember(run, workoutListState, density, store, mode, scope, backend, index) {
            DragUpdateAction(index, run, workoutListState, density, draggingExerciseIndexState, dragAccumPxState, scope, dragDirtyState, store, mode, backend, versionState)
        }
        // The drag-end action is not keyed by index. It gets the same shared dragging-index and
        // drag-offset states that the start and update actions receive.
        val onDragEnd = remember(run, store, mode, scope, backend, workoutListState, keyboardVisible) {
            FinishExerciseDragAction(run, draggingExerciseIndexState, dragDirtyState, mode, scope, store, backend, versionState, messageState, workoutListState, keyboardVisible, focusTargetState, focusSerialState, dragAccumPxState)
        }
        val onRemove = remember(run, context, language, store, focusManager, mode, scope, backend, index) {
            RemoveExerciseAction(index, run, focusTargetState, focusSerialState, mode, scope, store, backend, versionState, messageState)
        }
        val onMoveUp = remember(run, store, mode, scope, backend, index) {
            MoveExerciseUpAction(index, run, mode, scope, store, backend, versionState, messageState)
        }
        val onMoveDown = remember(run, store, mode, scope, backend, index) {
            MoveExerciseDownAction(index, run, mode, scope, store, backend, versionState, messageState)
        }
        // onSync and onPersist depend only on workout-level values, so they are recreated only
        // when run, store, mode, scope or backend change.
        val onSync = remember(run, store, mode, scope, backend) {
            PersistStructureAction(mode, run, scope, store, backend, versionState, messageState)
        }
        val onPersist = remember(run, store, mode, scope, backend) {
            ActiveWorkoutPersistAction(run, store, mode, scope, backend, versionState)
        }
        val onSetDone = remember(run, context, language, index, store, focusManager, mode, scope, backend) {
            ActiveWorkoutMarkDoneHandler(run, context, language, index, store, focusManager, focusTargetState, focusSerialState, mode, scope, backend, versionState)
        }
        val onUnlink = remember(run, store, mode, scope, backend, index) {
            UnlinkExerciseAction(index, run, focusTargetState, focusSerialState, mode, scope, store, backend, versionState, messageState)
        }
        val onSubstitute = remember(store, focusManager, index) {
            SubstituteIndexClickAction(store, focusManager, index, substituteIndexState)
        }

        // Local callback names map to differently named card parameters: onEdit feeds onInfo,
        // onDismissActions feeds onActions, onDrag feeds onDragDelta and onSync feeds
        // onStructureChanged.
        ActiveExerciseCardV214(
            ex = exercise,
            index = index,
            groupPosition = groupIndex,
            groupCount = groupSize,
            activeSetIndex = activeSetIndex,
            store = store,
            mediaRepo = repository,
            lang = language,
            accent = accent,
            now = now,
            editMode = editMode,
            onInfo = onEdit,
            onFeedback = onFeedback,
            onUnlink = onUnlink,
            onActions = onDismissActions,
            onDragStart = onDragStart,
            onDragDelta = onDrag,
            onDragEnd = onDragEnd,
            onSetDone = onSetDone,
            onPersist = onPersist,
            onStructureChanged = onSync,
            onSubstitute = onSubstitute,
            onRemove = onRemove,
            onMoveUp = onMoveUp,
            onMoveDown = onMoveDown
        )
    }
}

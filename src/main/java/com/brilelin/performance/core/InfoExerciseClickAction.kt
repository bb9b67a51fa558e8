/*
 * Click callback that clears keyboard focus when keyboardAutoDismiss is set, then looks up the
 * exercise in ExerciseCatalog and stores the result in infoExerciseState.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class InfoExerciseClickAction(
    private val store: LocalStore,
    private val focusManager: FocusManager,
    private val ex: ExerciseRun,
    private val infoExerciseState: MutableState<ExerciseInfo?>,
) : () -> Unit {
    override fun invoke() {
        if (store.runtimeConfigV2114().keyboardAutoDismiss) focusManager.clearFocus(true)
        // The lookup is repeated on each click and is keyed only by the exercise's name.
        setInfoExercise(infoExerciseState, ExerciseCatalog.resolve(ex.exercise.name))
    }
}

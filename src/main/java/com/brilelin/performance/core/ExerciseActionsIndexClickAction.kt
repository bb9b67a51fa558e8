/*
 * Click callback that clears keyboard focus when keyboardAutoDismiss is set, then stores row index
 * ei through setExerciseActionsIndex.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ExerciseActionsIndexClickAction(
    private val store: LocalStore,
    private val focusManager: FocusManager,
    private val ei: Int,
    private val exerciseActionsIndexState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Focus is cleared before the index is set, never after.
        if (store.runtimeConfigV2114().keyboardAutoDismiss) focusManager.clearFocus(true)
        setExerciseActionsIndex(exerciseActionsIndexState, ei)
    }
}

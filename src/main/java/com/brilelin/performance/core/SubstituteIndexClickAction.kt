/*
 * Click callback that clears keyboard focus when keyboardAutoDismiss is set, then stores row index
 * ei through setSubstituteIndex.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SubstituteIndexClickAction(
    private val store: LocalStore,
    private val focusManager: FocusManager,
    private val ei: Int,
    private val substituteIndexState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        if (store.runtimeConfigV2114().keyboardAutoDismiss) focusManager.clearFocus(true)
        setSubstituteIndex(substituteIndexState, ei)
    }
}

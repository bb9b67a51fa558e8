/*
 * Renders the dialog button that keeps the workout and leaves the screen. It saves the run through
 * persist using the store, mode, scope, backend and version counter, then closes the dialog and
 * calls onLeave.
 */
package com.brilelin.performance.core

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class ActiveWorkoutScreenV210LeaveButton(
    private val run: WorkoutRun,
    private val store: LocalStore,
    private val mode: AppMode,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val onLeave: () -> Unit,
    private val version: MutableIntState,
    private val leaveDialog: MutableState<Boolean>,
    private val lang: Language
) {
    @Composable
    fun Content() {
        Button({
            // Save the running workout before leaving so it can be resumed.
            persist(run, store, mode, scope, backend, version)
            // Unlike the discard button, this path does not cancel the rest timer before leaving.
            leaveDialog.value = false
            onLeave()
        }) { Text(T.s(lang, "leave_keep").uppercase()) }
    }
}

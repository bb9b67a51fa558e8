/*
 * Renders the two action buttons of the leave-workout dialog. Both buttons close the dialog by
 * clearing the shared leaveDialog flag, and only the discard button goes on to call the caller's
 * onDiscard callback.
 */
package com.brilelin.performance.core

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

internal class ActiveWorkoutScreenV210DiscardRow(
    private val context: Context,
    private val onDiscard: () -> Unit,
    private val leaveDialog: MutableState<Boolean>,
    private val lang: Language
) {
    @Composable
    fun Content() {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Cancel only closes the dialog and leaves the workout as it is.
            TextButton({ leaveDialog.value = false }) { Text(T.s(lang, "cancel").uppercase()) }
            TextButton({
                // Cancels the scheduled rest timer first, so that it does not outlive the
                // discarded workout.
                RestTimerScheduler.cancel(context)
                leaveDialog.value = false
                onDiscard()
            }) { Text(T.s(lang, "discard").uppercase(), color = Color(0xFFFF7777)) }
        }
    }
}

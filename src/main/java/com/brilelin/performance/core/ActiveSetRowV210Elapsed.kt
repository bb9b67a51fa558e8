package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button content showing the set timer state and the elapsed time of the set.
internal class ActiveSetRowV210Elapsed(
    private val set: SetEntry,
    private val now: Long
) {
    /**
     * Shows a Pause icon while the set timer runs and a Timer icon otherwise.
     */
    @Composable
    fun RowScope.Content() {
        Icon(if (set.setTimerRunning) Icons.Default.Pause else Icons.Default.Timer, null)
        // Only the last five characters of the clock string are shown, so a longer string keeps
        // its tail.
        Text(" ${set.setElapsedSeconds(now).secClock().takeLast(5)}")
    }
}

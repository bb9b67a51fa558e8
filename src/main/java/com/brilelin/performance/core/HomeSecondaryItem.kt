/*
 * Draws a row of three compact shortcuts on the home list. Each one calls the supplied navigation
 * callback with its own target screen. The injury shortcut also shows the active count and changes
 * colour when that count is above zero.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own. The go callback decides what navigation means, so these shortcuts
 * only name the target screen.
 */
internal class HomeSecondaryItem(
    private val accent: Color,
    private val go: (VScreen) -> Unit,
    private val activeInjuries: Int
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Exercises / Injuries / Feedback shortcuts.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 1.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top
        ) {
            SecondaryHomeActionV214(Icons.Default.FitnessCenter, "Exercises", accent) { go(VScreen.EXERCISES) }
            // The count shows even at zero, as "Injuries 0" in the accent colour. Any positive
            // count, such as 2, switches the tint to v210Gold.
            SecondaryHomeActionV214(Icons.Default.Warning, "Injuries ${activeInjuries}", if (activeInjuries > 0) v210Gold else accent) { go(VScreen.INJURIES) }
            SecondaryHomeActionV214(Icons.Default.Feedback, "Feedback", accent) { go(VScreen.FEEDBACK) }
        }
    }
}

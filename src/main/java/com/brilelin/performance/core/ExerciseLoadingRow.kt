/*
 * Shows a centered spinner row at the foot of the exercise list, and composing it grows the shared
 * count of visible local rows by calling revealMore. The caller owns localVisible, so the growth
 * reaches whichever list reads that state.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Spinner at the foot of the list; once shown it reveals more local rows. */
@Composable
fun LazyItemScope.ExerciseLoadingRow(
    local: List<ExerciseInfo>,
    allLocal: List<ExerciseInfo>,
    localVisible: MutableIntState,
    accent: Color,
) {
    // The effect runs on first composition and again whenever either size changes. For example,
    // with 250 visible and 320 in total, the count becomes min(350, 320) = 320. While both sizes
    // stay the same, no further reveal happens.
    LaunchedEffect(local.size, allLocal.size) { revealMore(allLocal, localVisible) }
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        CircularProgressIndicator(Modifier.size(22.dp), color = accent, strokeWidth = 2.dp)
    }
}

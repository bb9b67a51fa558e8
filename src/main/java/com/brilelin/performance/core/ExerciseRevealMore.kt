package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState

/** Reveal up to 100 more local rows, capped at the list size. */
internal fun revealMore(allLocal: List<ExerciseInfo>, localVisible: MutableIntState) {
    // With 250 rows this goes 100, 200, 250, then stays at 250.
    localVisible.intValue = (localVisible.intValue + 100).coerceAtMost(allLocal.size)
}

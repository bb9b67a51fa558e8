/*
 * Runs one backend search for the selected choice and holds busy true while it runs. On success it
 * stores the video in result, on any thrown failure it shows a fixed retry message, and afterward
 * it sets busy back to false.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.SearchLatestWorkoutVideo(
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    backend: JohnixBackend,
    selected: MutableState<String>,
    result: MutableState<WorkoutVideoV2120?>,
) {
    busy.value = true
    error.value = ""
    runCatching {
        backend.latestWorkoutVideoV2120(selected.value)
    }.onSuccess {
        result.value = it
    }.onFailure {
        error.value = "Couldn't search right now. Try again."
    }
    busy.value = false
}

package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

suspend fun loadLibraryPlans(backend: JohnixBackend, libraryPlans: MutableState<List<WorkoutPlan>>) {
    // On failure the current plans are kept.
    val loaded = runCatching { backend.trainerWorkoutLibraryV2119() }.getOrElse { libraryPlans.value }
    libraryPlans.value = loaded
}

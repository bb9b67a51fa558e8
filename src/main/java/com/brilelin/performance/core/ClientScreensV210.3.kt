package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

// Loads each client resource independently, so a failed call only leaves its own state
// null (check-in) or empty (lists) while the other loads still run.
private suspend fun refresh(
    backend: JohnixBackend,
    profile: ClientProfile,
    checkIn: MutableState<ClientCheckIn?>,
    plans: MutableState<List<WorkoutPlan>>,
    logs: MutableState<List<ClientLogSummary>>,
    videos: MutableState<List<VideoItem>>,
    notes: MutableState<List<ExerciseNoteSummary>>,
    injuries: MutableState<List<InjuryRecord>>
) {
    // Calls run one after another, and a failure overwrites any earlier check-in with null instead
    // of keeping the old value.
    checkIn.value = runCatching { backend.latestClientCheckIn(profile.id) }.getOrNull()
    // An empty list stands for both a failed load and a client with no items.
    plans.value = runCatching { backend.allClientPlans(profile.id) }.getOrDefault(emptyList())
    logs.value = runCatching { backend.clientLogs(profile.id) }.getOrDefault(emptyList())
    videos.value = runCatching { backend.videos(profile.id) }.getOrDefault(emptyList())
    notes.value = runCatching { backend.clientExerciseNotes(profile.id) }.getOrDefault(emptyList())
    injuries.value = runCatching { backend.injuries(profile.id) }.getOrDefault(emptyList())
}

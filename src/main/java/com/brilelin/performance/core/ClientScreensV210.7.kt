package com.brilelin.performance.core

import android.net.Uri
import androidx.compose.runtime.MutableState

// Small state readers and writers that the client detail, injury and dialog screens use to update
// their local state.
private fun readPhotoBytes(state: MutableState<ByteArray?>): ByteArray? = state.value

/**
 * Reading inside composition subscribes the caller to later writes.
 */
private fun readPhotoFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writePhotoFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setClientCheckIn(state: MutableState<ClientCheckIn>, value: ClientCheckIn) {
    state.value = value
}

/**
 * Only a new assignment notifies readers; editing the held list's contents in place does not.
 */
private fun setClientWorkoutPlans(state: MutableState<List<WorkoutPlan>>, value: List<WorkoutPlan>) {
    state.value = value
}

private fun setClientLogSummaries(state: MutableState<List<ClientLogSummary>>, value: List<ClientLogSummary>) {
    state.value = value
}

private fun setClientVideos(state: MutableState<List<VideoItem>>, value: List<VideoItem>) {
    state.value = value
}

private fun setClientExerciseNotes(state: MutableState<List<ExerciseNoteSummary>>, value: List<ExerciseNoteSummary>) {
    state.value = value
}

private fun setClientInjuries(state: MutableState<List<InjuryRecord>>, value: List<InjuryRecord>) {
    state.value = value
}

private fun setClientText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setInjuriesList(state: MutableState<List<InjuryRecord>>, value: List<InjuryRecord>) {
    state.value = value
}

private fun setInjuryRecord(state: MutableState<InjuryRecord?>, value: InjuryRecord?) {
    state.value = value
}

private fun setInjuriesText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setInjuryEditText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setInjuryEditUri(state: MutableState<Uri>, value: Uri) {
    state.value = value
}

/**
 * ByteArray equality is identity, so with the default structural policy a new array holding the
 * same bytes still counts as a change, while writing back the same array after editing it in place
 * does not.
 */
private fun writePhotoBytes(state: MutableState<ByteArray?>, value: ByteArray?) {
    state.value = value
}

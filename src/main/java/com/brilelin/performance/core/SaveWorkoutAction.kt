/*
 * Saves a workout plan from shared editor state: it checks the date, updates or creates the plan,
 * optionally assigns it to a client, then hands the result to onSaved.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.time.LocalDate

internal class SaveWorkoutAction(
    private val initial: WorkoutPlan?,
    private val backend: JohnixBackend,
    private val selected: SnapshotStateList<PlanExercise>,
    private val onSaved: (WorkoutPlan) -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String>,
    private val title: MutableState<String>,
    private val workoutDate: MutableState<String>,
    private val focus: MutableState<String>,
    private val notes: MutableState<String>,
    private val targetClient: MutableState<ClientProfile?>
) {
    suspend fun save() {
        busy.value = true
        err.value = ""
        try {
            // A blank title falls back to a default name.
            val clean = title.value.ifBlank { "Custom Workout" }
            // An unparsable date stops the save here, before any backend call is made.
            val date = runCatching { LocalDate.parse(workoutDate.value) }.getOrNull()
                ?: throw IllegalArgumentException("Use date YYYY-MM-DD")
            val saved = if (initial != null) {
                backend.updateTrainerPlan(initial.id, clean, focus.value, notes.value, selected.toList(), date.toString())
            } else {
                backend.createTrainerPlan(clean, focus.value, notes.value, selected.toList(), date.toString())
            }
            // If this assignment fails, the error is shown and onSaved is skipped, even though the
            // plan was already saved.
            val target = targetClient.value
            if (target != null) {
                backend.assignClientPlan(target.id, clean, focus.value, notes.value, selected.toList(), date.toString())
            }
            onSaved(saved)
        } catch (e: Exception) {
            err.value = vCleanError(e)
        } finally {
            busy.value = false
        }
    }
}

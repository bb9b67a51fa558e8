/*
 * Renders a button that sends workout feedback, built from state holders owned by the caller, to
 * the backend in a coroutine. A click sets busy and clears the error, submits the feedback, may
 * save an injury, then calls onDone or stores a cleaned error. While busy, the button is disabled
 * and its label changes.
 */
package com.brilelin.performance.core

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Submits the workout feedback and, if requested, also records the pain area as a limitation.
@Composable
internal fun SubmitButton(
    scope: CoroutineScope,
    backend: JohnixBackend,
    client: ClientProfile,
    workoutLogId: String,
    plan: WorkoutPlan,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    feel: MutableIntState,
    difficulty: MutableState<String>,
    energy: MutableIntState,
    pain: MutableState<Boolean>,
    painArea: MutableState<String>,
    painScore: MutableIntState,
    note: MutableState<String>,
    addLimitation: MutableState<Boolean>,
) {
    // The lambda is rebuilt only when these keys change, yet it reads the state holders at click
    // time, so it always sees their latest values.
    val onClick: () -> Unit = remember(scope, backend, client, workoutLogId, plan, onDone) {
        {
            scope.launch {
                busy.value = true
                error.value = ""
                // Both backend calls share this block, so a failure in either one skips onDone and
                // goes to onFailure.
                runCatching {
                    // The source key is "workout:" plus the log id, and the pain score is sent
                    // only when pain is set, otherwise null.
                    backend.submitTrainingFeedback(
                        client.id,
                        "workout:${workoutLogId}",
                        "workout",
                        plan.id,
                        workoutLogId,
                        cleanWorkoutTitleV214(plan.title),
                        "",
                        "",
                        "",
                        feel.intValue,
                        difficulty.value,
                        energy.intValue,
                        pain.value,
                        painArea.value,
                        if (pain.value) painScore.intValue else null,
                        note.value,
                    )
                    // An injury is saved only when pain is flagged, the limitation toggle is on
                    // and the area is non-blank.
                    if (pain.value && addLimitation.value && painArea.value.isNotBlank()) {
                        backend.saveInjury(
                            InjuryRecord(
                                clientId = client.id,
                                bodyArea = painArea.value,
                                problemName = "Workout discomfort",
                                painLevel = painScore.intValue,
                                notes = note.value,
                            )
                        )
                    }
                }.onSuccess {
                    onDone()
                }.onFailure {
                    error.value = vCleanError(it)
                }
                // Runs after either outcome, which enables the button again.
                busy.value = false
            }
        }
    }

    Button(onClick = onClick, enabled = !busy.value) { Text(if (busy.value) "SAVING…" else "SUBMIT") }

}

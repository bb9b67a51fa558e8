/*
 * Assigns a plan to a client on the backend and writes either a success text or an error text into
 * message.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

suspend fun assignPlanRequest(
    backend: JohnixBackend,
    profile: ClientProfile,
    plan: WorkoutPlan,
    message: MutableState<String>,
    assign: MutableState<WorkoutPlan?>,
) {
    runCatching {
        backend.assignExistingPlan(
            profile.id,
            plan.copy(title = cleanWorkoutTitleV214(plan.title)),
        )
    }
        .onSuccess {
            message.value = cleanWorkoutTitleV214(plan.title) + " → " + profile.displayName
        }
        .onFailure {
            message.value = vCleanError(it)
        }
    // Runs after both outcomes, so the pending selection is cleared even when the request failed.
    assign.value = null
}

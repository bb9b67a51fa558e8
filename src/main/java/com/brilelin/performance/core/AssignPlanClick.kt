/*
 * Click handler that stores its plan in the shared assign state when invoked.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

class AssignPlanClick(
    private val plan: WorkoutPlan,
    private val assign: MutableState<WorkoutPlan?>,
) : () -> Unit {
    override fun invoke() {
        assign.value = plan
    }
}

/*
 * Click handler that gives onStart a copy of its plan with the title passed through
 * cleanWorkoutTitleV214.
 */
package com.brilelin.performance.core

class StartPlanClick(
    private val onStart: (WorkoutPlan) -> Unit,
    private val plan: WorkoutPlan,
) : () -> Unit {
    override fun invoke() {
        onStart(
            plan.copy(
                title = cleanWorkoutTitleV214(plan.title),
            ),
        )
    }
}

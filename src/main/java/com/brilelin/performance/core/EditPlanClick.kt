/*
 * Click handler that passes its captured plan, unchanged, to onEdit.
 */
package com.brilelin.performance.core

class EditPlanClick(
    private val onEdit: (WorkoutPlan) -> Unit,
    private val plan: WorkoutPlan,
) : () -> Unit {
    override fun invoke() {
        onEdit(plan)
    }
}

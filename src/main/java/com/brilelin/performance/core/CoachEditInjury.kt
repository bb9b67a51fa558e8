package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

// Opens the trainer's coach-note dialog for this injury.
internal class CoachEditInjury(
    private val injury: InjuryRecord,
    private val coachEditing: MutableState<InjuryRecord?>,
) : () -> Unit {
    override fun invoke() {
        coachEditing.value = injury
    }
}

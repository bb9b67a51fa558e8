package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

// Opens the edit dialog for this injury.
internal class EditInjury(
    private val injury: InjuryRecord,
    private val editing: MutableState<InjuryRecord?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = injury
    }
}

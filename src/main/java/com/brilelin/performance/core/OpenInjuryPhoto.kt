package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

// Opens the photo dialog for this injury.
internal class OpenInjuryPhoto(
    private val injury: InjuryRecord,
    private val viewingPhoto: MutableState<InjuryRecord?>,
) : () -> Unit {
    override fun invoke() {
        viewingPhoto.value = injury
    }
}

package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

/** Tap a metadata row: selects the catalog entry of the same name, else an [ExerciseInfo] built from the metadata. */
internal class ExerciseMetaSelectAction(
    private val meta: ExerciseMeta,
    private val selected: MutableState<ExerciseInfo?>,
) : () -> Unit {
    override fun invoke() {
        // A catalog match by name takes priority over the metadata fields.
        val curated = ExerciseCatalog.find(meta.name)
        // Arguments are positional and must follow ExerciseInfo's constructor order.
        selected.value = curated ?: ExerciseInfo(
            meta.id, meta.name, meta.aliases, meta.primaryMuscle, meta.secondaryMuscles,
            meta.bodyRegion, meta.equipment, meta.movementCategory, false,
        )
    }
}

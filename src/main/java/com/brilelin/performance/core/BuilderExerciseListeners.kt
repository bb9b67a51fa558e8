package com.brilelin.performance.core

import androidx.compose.runtime.snapshots.SnapshotStateList

/*
 * Click callbacks of one row in the builder's list. `selected` holds the indices of the rows the
 * trainer has ticked; move, remove and group act on those rows.
 */

internal fun exerciseSelectListener(selected: SnapshotStateList<Int>, index: Int): () -> Unit = {
    if (index !in selected) selected.add(index)
}

internal fun exerciseDeselectListener(selected: SnapshotStateList<Int>, index: Int): () -> Unit = {
    selected.remove(index)
}

internal fun exerciseToggleListener(index: Int, selected: SnapshotStateList<Int>): () -> Unit = {
    if (index in selected) selected.remove(index) else selected.add(index)
}

/** Removes the row and shifts the ticked indices behind it, so they keep pointing at their rows. */
internal fun exerciseRemoveListener(index: Int, selected: SnapshotStateList<Int>, exercises: SnapshotStateList<PlanExercise>): () -> Unit = {
    BuilderRemoveAction(exercises, index)()
    val kept = selected.filter { it != index }.map { if (it > index) it - 1 else it }
    selected.clear()
    selected.addAll(kept)
}

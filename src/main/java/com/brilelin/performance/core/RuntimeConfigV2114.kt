/*
 * Immutable runtime settings with a default for every field, so a no-argument constructor gives a
 * complete config; variants come from copy(), and equality compares all fields.
 */
package com.brilelin.performance.core

data class RuntimeConfigV2114(
    val revision: Long = 0L,
    val runtimeRefreshSeconds: Int = 60,
    val autosaveIntervalSeconds: Int = 300,
    val remoteCheckpointEnabled: Boolean = true,
    val focusActiveExercise: Boolean = true,
    val focusTopGapDp: Int = 14,
    val focusListIndexBias: Int = 0,
    val keyboardAutoDismiss: Boolean = true,
    val keyboardDismissOnScroll: Boolean = true,
    val unlinkMoveAfterGroup: Boolean = true,
    val finalSaveAnalysisBestEffort: Boolean = true
)

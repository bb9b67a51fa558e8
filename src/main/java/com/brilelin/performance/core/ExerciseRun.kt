package com.brilelin.performance.core

/** Live-session runtime state for one slot. */
data class ExerciseRun(
    var exercise: PlanExercise,          // swappable mid-session
    val sets: MutableList<SetEntry>,
    var note: String = "",
    var collapsed: Boolean = false,
    var skipped: Boolean = false,
    // Baseline personal records for this exercise and whether they have been captured.
    var baselineWeightPr: Double = 0.0,
    var baselineRepPr: Int = 0,
    var baselineEstimated1Rm: Double = 0.0,
    var baselineCaptured: Boolean = false,
)

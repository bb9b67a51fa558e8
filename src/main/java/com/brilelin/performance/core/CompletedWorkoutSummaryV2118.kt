/*
 * Carries a finished workout's recorded figures; session RPE and active calories may be null.
 */
package com.brilelin.performance.core

data class CompletedWorkoutSummaryV2118(
    val id: String,
    val title: String,
    val completedAt: String,
    val durationSeconds: Int,
    val sessionRpe: Double?,
    val feeling: String,
    val activeCaloriesKcal: Double?
)

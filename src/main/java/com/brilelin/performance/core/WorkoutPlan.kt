/*
 * Plan record: identity, text fields and the exercise list are required, while date, source and
 * status default empty and clientId defaults to null.
 */
package com.brilelin.performance.core

data class WorkoutPlan(
    val id: String,
    val title: String,
    val focus: String,
    val notes: String,
    val exercises: List<PlanExercise>,
    val date: String = "",
    val clientId: String? = null,
    val source: String = "",
    val status: String = ""
)

/*
 * Holds one exercise entry of a training plan as an immutable value. Only name is required; the
 * rest default to 3 sets of "8-12" reps with rest 90, or to empty strings, empty lists and false.
 */
package com.brilelin.performance.core

/**
 * reps is a String so it can hold a range such as "8-12".
 */
data class PlanExercise(
    val name: String,
    val sets: Int = 3,
    val reps: String = "8-12",
    val rest: Int = 90,
    val target: String = "",
    val cue: String = "",
    val groupId: String = "",
    val groupType: String = "",
    val exerciseId: String = "",
    val aliases: List<String> = emptyList(),
    val primaryMuscle: String = "",
    val secondaryMuscles: List<String> = emptyList(),
    val bodyRegion: String = "",
    val equipment: String = "",
    val movementCategory: String = "",
    val custom: Boolean = false,
    val warmupPct: String = "",
    val tempo: String = "",
    val intensity: String = "",
    val maxWorkingPct: String = "",
    val tips: String = "",
    val coaching: String = "",
    val safetyNotes: String = "",
    val laneTag: String = "",
)

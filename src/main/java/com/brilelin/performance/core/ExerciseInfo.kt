/*
 * Holds one catalog exercise and converts it into an ExerciseMeta or a PlanExercise with default
 * set values.
 */
package com.brilelin.performance.core

data class ExerciseInfo(
    val id: String,
    val name: String,
    val aliases: List<String>,
    val primaryMuscle: String,
    val secondaryMuscles: List<String>,
    val bodyRegion: String,
    val equipment: String,
    val movementCategory: String,
    val custom: Boolean = false,
    val instructions: List<String> = emptyList()
) {
    /**
     * Primary muscle comes first, then secondaries in order, with blanks and repeats dropped:
     * primary "Chest" and secondaries ["Triceps", "Chest", ""] give "Chest, Triceps".
     */
    val muscles: String get() = (listOf(primaryMuscle) + secondaryMuscles).filter { it.isNotBlank() }.distinct().joinToString(", ")
    /**
     * Every field except instructions is copied.
     */
    fun toMeta() = ExerciseMeta(id, name, aliases, primaryMuscle, secondaryMuscles, bodyRegion, equipment, movementCategory, custom)
    /**
     * Defaults give 3 sets of "8-12" reps with 90 rest.
     */
    fun toPlanExercise(sets: Int = 3, reps: String = "8-12", rest: Int = 90) = PlanExercise(name, sets, reps, rest, muscles, "", exerciseId = id, aliases = aliases, primaryMuscle = primaryMuscle, secondaryMuscles = secondaryMuscles, bodyRegion = bodyRegion, equipment = equipment, movementCategory = movementCategory, custom = custom)
}

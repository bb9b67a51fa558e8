package com.brilelin.performance.core

/**
 * A fresh run of the plan: one ExerciseRun per plan exercise with `sets` rows. Each row takes the
 * exercise's rest (or the default rest when it has none) and the last logged weight and reps.
 */
fun createWorkoutRunV210(plan: WorkoutPlan, store: LocalStore): WorkoutRun {
    val exercises = plan.exercises.map { exercise ->
        val last = store.lastSet(exercise.name)
        val rest = exercise.rest.takeIf { it > 0 } ?: store.defaultRestSeconds()
        ExerciseRun(
            exercise,
            MutableList(exercise.sets.coerceAtLeast(1)) {
                SetEntry(weight = last?.weight ?: 0.0, reps = last?.reps ?: 0, rest = rest)
            }
        )
    }
    return WorkoutRun(plan, exercises = exercises.toMutableList())
}

package com.brilelin.performance.core

/** Rough duration in minutes: about 40 s of work plus the planned rest for every set, rounded up. */
fun estimateWorkoutMinutesV214(plan: WorkoutPlan): Int =
    (plan.exercises.sumOf { it.sets * (40 + it.rest) } + 59) / 60

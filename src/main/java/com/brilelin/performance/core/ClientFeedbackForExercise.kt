package com.brilelin.performance.core

/**
 * Feedback on one exercise of a plan. Pain is set only by the "pain" category, and the pain area
 * and score are sent only then.
 */
fun clientFeedbackForExercise(client: ClientProfile, plan: WorkoutPlan, exercise: PlanExercise, category: String, note: String, painArea: String, painScore: Int): TrainingFeedbackV214 {
    val pain = category == "pain"
    val exerciseKey = exercise.exerciseId.ifBlank { exercise.name.trim().lowercase() }
    return TrainingFeedbackV214(
        id = "",
        clientId = client.id,
        sourceKey = "exercise:${plan.id}:$exerciseKey:${System.currentTimeMillis()}",
        kind = "exercise",
        planId = plan.id,
        workoutLogId = "",
        workoutName = cleanWorkoutTitleV214(plan.title),
        exerciseKey = exerciseKey,
        exerciseName = exercise.name,
        category = category,
        rating = null,
        difficulty = "",
        energy = null,
        pain = pain,
        painArea = if (pain) painArea else "",
        painScore = if (pain) painScore else null,
        note = note,
        status = "open",
        trainerReply = "",
        createdAt = ""
    )
}

package com.brilelin.performance.core

/**
 * General feedback from the feedback screen, with the same values submitGeneralFeedback sends:
 * kind "general", the chosen category and rating, and the message as the note.
 */
fun v214GeneralTrainingFeedback(client: ClientProfile, category: String, rating: Int, message: String): TrainingFeedbackV214 = TrainingFeedbackV214(
    id = "",
    clientId = client.id,
    sourceKey = "general:$category:${System.currentTimeMillis()}",
    kind = "general",
    planId = "",
    workoutLogId = "",
    workoutName = "",
    exerciseKey = "",
    exerciseName = "",
    category = category,
    rating = rating,
    difficulty = "",
    energy = null,
    pain = false,
    painArea = "",
    painScore = null,
    note = message,
    status = "open",
    trainerReply = "",
    createdAt = ""
)

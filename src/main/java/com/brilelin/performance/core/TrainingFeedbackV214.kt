/*
 * An immutable record of one client feedback entry, tied to a plan, workout log and exercise, with
 * optional trainer reply text.
 */
package com.brilelin.performance.core

/**
 * Only rating, energy and painScore may be null; every other field must be given.
 */
data class TrainingFeedbackV214(
    val id: String,
    val clientId: String,
    val sourceKey: String,
    val kind: String,
    val planId: String,
    val workoutLogId: String,
    val workoutName: String,
    val exerciseKey: String,
    val exerciseName: String,
    val category: String,
    val rating: Int?,
    val difficulty: String,
    val energy: Int?,
    val pain: Boolean,
    val painArea: String,
    val painScore: Int?,
    val note: String,
    val status: String,
    val trainerReply: String,
    val createdAt: String
)

/*
 * Immutable log summary with every field required; only sessionRpe accepts null, and sets are held
 * as one string.
 */
package com.brilelin.performance.core

data class ClientLogSummary(
    val id: String,
    val workoutName: String,
    val volume: Double,
    val durationSeconds: Int,
    val clientNotes: String,
    val sessionRpe: Double?,
    val completedAt: String,
    val setsJson: String
)

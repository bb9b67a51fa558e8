/*
 * Carries one exercise note, with feeling and createdAt kept as plain strings.
 */
package com.brilelin.performance.core

data class ExerciseNoteSummary(
    val id: String,
    val exerciseName: String,
    val note: String,
    val feeling: String,
    val createdAt: String
)

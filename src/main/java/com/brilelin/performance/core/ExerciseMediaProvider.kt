/*
 * Media source contract: search pages through results by query, and mediaFor returns optional
 * media for a known exercise.
 */
package com.brilelin.performance.core

interface ExerciseMediaProvider {
    val providerName: String
    suspend fun search(query: String, language: String = "en", limit: Int = 20, offset: Int = 0): ExerciseSearchPage
    suspend fun mediaFor(exercise: ExerciseMeta, language: String = "en"): ExerciseMedia?
}

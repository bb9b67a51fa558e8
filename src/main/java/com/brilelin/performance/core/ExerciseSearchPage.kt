/*
 * Holds one page of ExerciseMeta results plus a nullable next offset.
 */
package com.brilelin.performance.core

data class ExerciseSearchPage(
    val items: List<ExerciseMeta>,
    val nextOffset: Int?,
    val total: Int? = null,
)

/*
 * Describes one exercise: id and name must be given, and the other fields default to empty
 * strings, empty lists, false or null.
 */
package com.brilelin.performance.core

data class ExerciseMeta(
    val id: String,
    val name: String,
    val aliases: List<String> = emptyList(),
    val primaryMuscle: String = "",
    val secondaryMuscles: List<String> = emptyList(),
    val bodyRegion: String = "",
    val equipment: String = "",
    val movementCategory: String = "",
    val custom: Boolean = false,
    val thumbnailUrl: String? = null
)

/*
 * Holds an exercise's estimated one-rep max, records and volumes, each defaulting to zero.
 */
package com.brilelin.performance.core

data class ExerciseStats(
    val estimated1Rm: Double = 0.0,
    val weightPr: Double = 0.0,
    val repPr: Int = 0,
    val bestSetVolume: Double = 0.0,
    val totalVolume: Double = 0.0,
)

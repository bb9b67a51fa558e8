/*
 * Immutable check-in where each score defaults to zero and each text field to empty.
 */
package com.brilelin.performance.core

data class ClientCheckIn(
    val energy: Int = 0,
    val sleep: Int = 0,
    val soreness: Int = 0,
    val stress: Int = 0,
    val bodyNotes: String = "",
    val createdAt: String = ""
)

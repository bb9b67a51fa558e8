/*
 * Immutable profile record whose four text fields all default to empty strings.
 */
package com.brilelin.performance.core

data class JohnixProfile(
    val displayName: String = "",
    val trainingRules: String = "",
    val recoveredHistory: String = "",
    val updatedAt: String = "",
)

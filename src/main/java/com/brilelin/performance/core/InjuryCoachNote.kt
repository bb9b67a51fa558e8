/*
 * Holds coaching notes and training restrictions for one injury, keyed by injuryId, with the other
 * fields defaulting to empty.
 */
package com.brilelin.performance.core

data class InjuryCoachNote(
    val injuryId: String,
    val coachingNotes: String = "",
    val trainingRestrictions: String = "",
    val updatedAt: String = ""
)

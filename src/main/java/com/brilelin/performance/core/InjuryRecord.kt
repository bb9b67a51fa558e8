package com.brilelin.performance.core

/** One injury or limitation of a client; coach fields come from the separate coach note. */
data class InjuryRecord(
    val id: String = "",
    val clientId: String = "",
    val bodyArea: String = "",
    val side: String = "bilateral",
    val problemName: String = "",
    val painLevel: Int = 0,
    val dateStarted: String = "",
    val status: String = "active",
    val aggravatingMovements: String = "",
    val exercisesToAvoid: String = "",
    val notes: String = "",
    val photoPath: String = "",
    val isActive: Boolean = status != "resolved",
    val coachingNotes: String = "",
    val trainingRestrictions: String = "",
    val resolved: Boolean = status == "resolved"
)

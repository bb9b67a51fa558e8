/*
 * Immutable client profile: email is nullable, and goals, restrictions, coachNotes, profileData
 * and accountSource default to empty strings.
 */
package com.brilelin.performance.core

data class ClientProfile(
    val id: String,
    val displayName: String,
    val email: String?,
    val status: String,
    val inviteCode: String,
    val goals: String = "",
    val restrictions: String = "",
    val coachNotes: String = "",
    val profileData: String = "",
    val accountSource: String = ""
)

/*
 * Immutable request record that links a client and a product by ID strings; status and both times
 * are plain text with no format checks.
 */
package com.brilelin.performance.core

data class SessionRequest(
    val id: String,
    val clientId: String,
    val productId: String,
    val status: String,
    val clientNote: String,
    val coachNote: String,
    val preferredStart: String,
    val createdAt: String
)

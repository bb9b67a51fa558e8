/*
 * Immutable id-and-label pair; externalRef and updatedAt default to empty strings when omitted.
 */
package com.brilelin.performance.core

data class ChatBinding(
    val id: String,
    val label: String,
    val externalRef: String = "",
    val updatedAt: String = ""
)

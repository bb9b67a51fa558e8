/*
 * Immutable record of eight required String fields; status and createdAt are unparsed strings with
 * no format enforced here.
 */
package com.brilelin.performance.core

data class VideoItem(val id: String, val clientId: String, val exerciseName: String, val clientNote: String, val status: String, val coachFeedback: String, val storagePath: String, val createdAt: String)

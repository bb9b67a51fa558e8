/*
 * Sends a general feedback entry while busy is set, routing category "app" to submitAppFeedback
 * and any other category to submitTrainingFeedback. Success clears the note and sets a sent
 * message. On failure, message gets the text from vCleanError.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private suspend fun submitGeneralFeedback(
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    category: MutableState<String>,
    backend: JohnixBackend,
    client: ClientProfile,
    rating: MutableIntState,
    note: MutableState<String>,
) {
    busy.value = true
    message.value = ""
    val requestId = "general:${category.value}:${System.currentTimeMillis()}"
    runCatching {
        if (category.value == "app") backend.submitAppFeedback(client.id, requestId, "app", rating.intValue, note.value)
        else backend.submitTrainingFeedback(client.id, requestId, "general", "", "", "", "", "", category.value, rating.intValue, "", null, false, "", null, note.value)
    }.onSuccess { message.value = "Sent ✓"; note.value = "" }.onFailure { message.value = vCleanError(it) }
    // This line runs after either outcome because runCatching catches the exception instead of
    // rethrowing it.
    busy.value = false
}

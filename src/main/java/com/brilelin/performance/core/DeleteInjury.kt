/*
 * Runs the delete in the caller's scope. busy stays true from the start until the delete and
 * reload finish or fail.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Deletes the injury, then reloads the client's list; a failure shows its error instead.
internal fun deleteInjury(
    scope: CoroutineScope,
    backend: JohnixBackend,
    injury: InjuryRecord,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    client: ClientProfile,
    injuries: MutableState<List<InjuryRecord>>,
) {
    scope.launch {
        busy.value = true
        // Clears any earlier message before the new attempt.
        message.value = ""
        try {
            backend.deleteInjury(injury.id)
            // The refresh handles its own failures, so a failed reload still ends with the deleted
            // message and an empty list.
            injuriesScreenV214Refresh(backend, client, injuries)
            message.value = "Deleted ✓"
        } catch (error: Exception) {
            message.value = error.vCleanError()
        } finally {
            // Runs on success, on error and on cancellation, so busy is always cleared.
            busy.value = false
        }
    }
}

/*
 * Saves coach notes and restrictions for one injury, then reloads the injury list; any exception
 * becomes a cleaned message, and busy is cleared in every outcome.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

suspend fun saveCoachNote(
    backend: JohnixBackend,
    i: InjuryRecord,
    notes: String,
    restrictions: String,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    coachEditing: MutableState<InjuryRecord?>,
    client: ClientProfile,
    injuries: MutableState<List<InjuryRecord>>
) {
    busy.value = true; message.value = ""
    try {
        backend.saveInjuryCoachNote(i.id, notes, restrictions)
        // The coach editor closes only after the save succeeds, so a failure leaves it open.
        coachEditing.value = null; injuriesScreenV214Refresh(backend, client, injuries)
        message.value = "Saved ✓"
    } catch (e: Exception) { message.value = vCleanError(e) } finally { busy.value = false }
}

/*
 * Flips an injury between active and resolved inside a coroutine. It marks the screen busy, saves
 * the flipped copy through the backend, reloads the injury list and posts a result message. Any
 * exception becomes the message via vCleanError.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InjuryToggleAction(
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val injury: InjuryRecord,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val client: ClientProfile,
    private val injuries: MutableState<List<InjuryRecord>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            // Clearing the message first keeps a stale result from showing while the save runs.
            message.value = ""
            try {
                // Status and flags flip together: an active record is saved as "resolved" with
                // resolved = true, anything else as "active" with resolved = false.
                backend.saveInjury(
                    injury.copy(
                        status = if (injury.isActive) "resolved" else "active",
                        isActive = !injury.isActive,
                        resolved = injury.isActive,
                    ),
                )
                // Reloads the list from the backend rather than patching it locally, so the list
                // shows the saved state.
                injuriesScreenV214Refresh(backend, client, injuries)
                // injury is the record from before the toggle, so an originally active record
                // reports "Resolved ✓".
                message.value = if (injury.isActive) "Resolved ✓" else "Reopened ✓"
            } catch (error: Exception) {
                message.value = error.vCleanError()
            } finally {
                // Runs even when the save or the refresh throws, so busy never stays set.
                busy.value = false
            }
        }
    }
}

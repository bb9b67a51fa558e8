/*
 * Runs one sync of the root screen by passing every state holder straight to smartSync, so all
 * results land in the caller's shared state objects. Because it is suspend, it must be called from
 * a coroutine.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal suspend fun RootSync(
    mode: AppMode,
    refreshing: MutableState<Boolean>,
    lastSyncAt: MutableLongState,
    error: MutableState<String>,
    backend: JohnixBackend,
    loading: MutableState<Boolean>,
    binding: MutableState<ChatBinding?>,
    coachProfile: MutableState<JohnixProfile?>,
    plans: MutableState<List<WorkoutPlan>>,
    clients: MutableState<List<ClientProfile>>,
    todayPlan: MutableState<WorkoutPlan?>,
    injuries: MutableState<List<InjuryRecord>>,
    selectedClient: MutableState<ClientProfile?>,
    coachCheckOk: MutableState<Boolean>,
    client: MutableState<ClientProfile?>,
    syncNotice: MutableState<String>
) {
    // The flags are always hadRaw = true and force = true (a refresh the user asked for runs even
    // right after the last sync), and callers cannot change them through this wrapper.
    smartSync(mode, refreshing, lastSyncAt, error, backend, loading, binding, coachProfile, plans, clients, todayPlan, injuries, selectedClient, coachCheckOk, client, syncNotice, hadRaw = true, force = true)
}

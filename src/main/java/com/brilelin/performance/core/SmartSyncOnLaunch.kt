/*
 * Runs smartSync at app launch, passing every state holder and the backend straight through to it.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/**
 * The call passes two literal true flags after syncNotice and stops at eighteen arguments, so
 * smartSync's store argument falls back to its default here, unlike smartSyncOnResume.
 */
suspend fun smartSyncOnLaunch(
    mode: AppMode,
    refreshing: MutableState<Boolean>, lastSyncAt: MutableLongState, error: MutableState<String>,
    backend: JohnixBackend, loading: MutableState<Boolean>, binding: MutableState<ChatBinding?>,
    coachProfile: MutableState<JohnixProfile?>, plans: MutableState<List<WorkoutPlan>>,
    clients: MutableState<List<ClientProfile>>, todayPlan: MutableState<WorkoutPlan?>,
    injuries: MutableState<List<InjuryRecord>>, selectedClient: MutableState<ClientProfile?>,
    coachCheckOk: MutableState<Boolean>, client: MutableState<ClientProfile?>,
    syncNotice: MutableState<String>
) = smartSync(mode, refreshing, lastSyncAt, error, backend, loading, binding, coachProfile, plans,
    clients, todayPlan, injuries, selectedClient, coachCheckOk, client, syncNotice, true, true)

/*
 * Runs smartSync when the app resumes, forwarding every state holder, the backend and an optional
 * LocalStore.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/**
 * store defaults to null and is passed as smartSync's nineteenth argument. Apart from that, the
 * call matches smartSyncOnLaunch, including both literal true flags.
 */
suspend fun smartSyncOnResume(
    mode: AppMode,
    refreshing: MutableState<Boolean>, lastSyncAt: MutableLongState, error: MutableState<String>,
    backend: JohnixBackend, loading: MutableState<Boolean>, binding: MutableState<ChatBinding?>,
    coachProfile: MutableState<JohnixProfile?>, plans: MutableState<List<WorkoutPlan>>,
    clients: MutableState<List<ClientProfile>>, todayPlan: MutableState<WorkoutPlan?>,
    injuries: MutableState<List<InjuryRecord>>, selectedClient: MutableState<ClientProfile?>,
    coachCheckOk: MutableState<Boolean>, client: MutableState<ClientProfile?>,
    syncNotice: MutableState<String>, store: LocalStore? = null
) = smartSync(mode, refreshing, lastSyncAt, error, backend, loading, binding, coachProfile, plans,
    clients, todayPlan, injuries, selectedClient, coachCheckOk, client, syncNotice, true, true, store)

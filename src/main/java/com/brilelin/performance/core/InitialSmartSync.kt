package com.brilelin.performance.core

/**
 * Passes every state holder straight to smartSync, positionally and in the same order, then adds
 * the two fixed trailing flags true and false (and the store, for the pending-workout retry). Because the arguments are positional, any change to
 * smartSync's parameter order must be mirrored here, or values of the same type get swapped
 * without a compile error.
 */
suspend fun initialSmartSync(
    mode: AppMode,
    refreshing: androidx.compose.runtime.MutableState<Boolean>,
    lastSyncAt: androidx.compose.runtime.MutableLongState,
    error: androidx.compose.runtime.MutableState<String>,
    backend: JohnixBackend,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    binding: androidx.compose.runtime.MutableState<ChatBinding?>,
    coachProfile: androidx.compose.runtime.MutableState<JohnixProfile?>,
    plans: androidx.compose.runtime.MutableState<List<WorkoutPlan>>,
    clients: androidx.compose.runtime.MutableState<List<ClientProfile>>,
    todayPlan: androidx.compose.runtime.MutableState<WorkoutPlan?>,
    injuries: androidx.compose.runtime.MutableState<List<InjuryRecord>>,
    selectedClient: androidx.compose.runtime.MutableState<ClientProfile?>,
    coachCheckOk: androidx.compose.runtime.MutableState<Boolean>,
    client: androidx.compose.runtime.MutableState<ClientProfile?>,
    syncNotice: androidx.compose.runtime.MutableState<String>,
    store: LocalStore? = null,
) = smartSync(
    mode, refreshing, lastSyncAt, error, backend, loading,
    binding, coachProfile, plans, clients, todayPlan, injuries,
    selectedClient, coachCheckOk, client, syncNotice,
    true, false, store,
)

package com.brilelin.performance.core

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** A sync that is not forced is skipped when the last one finished less than this long ago. */
private const val SMART_SYNC_FRESH_MS = 5_000L

/**
 * The one sync of the root state: coach binding and profile, plans (trainer: own plans; client:
 * the plans assigned to the own profile), clients (trainer), today's plan (dated today, else the
 * first), injuries (client: own; trainer: the selected client's), the client profile (client) and
 * the coach check. hadRaw means data is already on screen, so the pull-to-refresh indicator shows
 * instead of the loading bar; force skips the freshness check against lastSyncAt. Only one sync
 * runs at a time. With a store, a completed workout whose upload failed is sent again; that run
 * is returned, and is no longer the active workout on the device.
 */
suspend fun smartSync(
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
    syncNotice: MutableState<String>,
    hadRaw: Boolean,
    force: Boolean,
    store: LocalStore? = null,
): WorkoutRun? {
    if (loading.value || refreshing.value) return null
    if (!force && System.currentTimeMillis() - lastSyncAt.longValue < SMART_SYNC_FRESH_MS) return null
    var sent: WorkoutRun? = null
    loading.value = true
    refreshing.value = hadRaw
    error.value = ""
    try {
        // Coach parts are optional: a failure keeps what was shown before.
        runCatching { backend.chatBinding() }.onSuccess { binding.value = it }
        runCatching { backend.coachProfile() }.onSuccess { coachProfile.value = it }
        coachCheckOk.value = runCatching { backend.coachCheck() }.getOrDefault(false)
        if (mode == AppMode.TRAINER) {
            plans.value = backend.trainerPlans()
            clients.value = backend.clients()
            selectedClient.value = selectedClient.value?.let { sc -> clients.value.find { it.id == sc.id } ?: sc }
            injuries.value = selectedClient.value?.let { backend.injuries(it.id) } ?: emptyList()
        } else {
            client.value = backend.myClientProfile()
            val own = client.value
            plans.value = if (own != null) backend.allClientPlans(own.id) else emptyList()
            injuries.value = if (own != null) backend.injuries(own.id) else emptyList()
        }
        val today = LocalDate.now().toString()
        todayPlan.value = plans.value.firstOrNull { it.date == today } ?: plans.value.firstOrNull()
        lastSyncAt.longValue = System.currentTimeMillis()
        if (store != null) {
            // A completed workout whose upload failed stays on the device until this succeeds.
            store.loadPendingCompletedWorkout()?.let { pending ->
                try {
                    backend.saveWorkout(pending, if (mode == AppMode.CLIENT) client.value else null)
                    store.clearPendingCompletedWorkout()
                    if (store.loadActiveWorkout()?.startedAt == pending.startedAt) store.clearActiveWorkout()
                    sent = pending
                    syncNotice.value = "Saved workout synced: ${cleanWorkoutTitleV214(pending.plan.title)}"
                } catch (e: Exception) {
                    syncNotice.value = "Workout saved on device. Sync pending."
                }
            }
        }
    } catch (e: Exception) {
        error.value = e.vCleanError()
    } finally {
        loading.value = false
        refreshing.value = false
    }
    return sent
}

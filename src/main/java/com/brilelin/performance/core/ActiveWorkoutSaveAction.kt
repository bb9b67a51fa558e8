/*
 * Finishes a workout run, saves it and reports the result through Compose state or a callback.
 * saveWorkout raises the saving flag, cleans the title and finishes the run. It stores the run
 * locally and marks it pending before the backend save, then clears the pending mark and the
 * active workout only after that save returns. A trainer then gets a Council analysis, or a
 * PENDING placeholder if there is none. A client with a profile gets the log id and result placed
 * in state, and every other case goes to onSaved.
 */
package com.brilelin.performance.core

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ActiveWorkoutSaveAction(
    private val run: WorkoutRun,
    private val context: Context,
    private val mode: AppMode,
    private val store: LocalStore,
    private val backend: JohnixBackend,
    private val client: ClientProfile?,
    private val onSaved: (CouncilResult) -> Unit,
    private val savingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val scope: CoroutineScope,
    private val versionState: MutableIntState,
    private val completedLogIdState: MutableState<String>,
    private val pendingCouncilState: MutableState<CouncilResult?>
) {
    /**
     * Must run in a coroutine; savingState stays true until the finally block, on every path the
     * save takes.
     */
    suspend fun saveWorkout() {
        savingState.value = true
        messageState.value = ""
        try {
            run.plan = run.plan.copy(title = cleanWorkoutTitleV214(run.plan.title))
            run.finish()
            RestTimerScheduler.cancel(context)
            persist(
                run = run,
                store = store,
                mode = mode,
                scope = scope,
                backend = backend,
                versionState = versionState
            )
            if (mode == AppMode.TRAINER) {
                // A failed watch push is discarded so it cannot stop the save.
                runCatching { backend.watchPush(run) }
            }

            // Keep the completed workout on the device before syncing it.
            store.commitWorkoutHistory(run)
            // The pending mark is set before the backend call, so if saveWorkout throws, the catch
            // below finds it and reports the workout as held on the device.
            store.savePendingCompletedWorkout(run)

            // Only client mode sends the client profile with the save; trainer mode passes null.
            val savedLogId = backend.saveWorkout(run, client = if (mode == AppMode.CLIENT) client else null)
            store.clearPendingCompletedWorkout()
            runCatching { backend.clearWorkoutCheckpointV2114(run.startedAt) }
            // The saved workout no longer waits for a resume from home, in either mode.
            store.clearActiveWorkout()

            // A trainer gets the local Council review of this run; with finalSaveAnalysisBestEffort
            // a failed analysis falls back to the pending result below instead of failing the save.
            val analysis = if (mode != AppMode.TRAINER) null
            else if (store.runtimeConfigV2114().finalSaveAnalysisBestEffort) runCatching { CouncilEngine.analyze(run, CouncilEngine.agents, store) }.getOrNull()
            else CouncilEngine.analyze(run, CouncilEngine.agents, store)
            val council = analysis ?: CouncilResult(
                decision = "PENDING",
                summary = "Workout saved. Online Coach analysis can run from Coach without blocking workout completion.",
                priorities = listOf("Open Coach when you want the online analysis"),
                averageScore = 0,
                reviews = emptyList()
            )
            // A client without a profile falls through to onSaved, the same as a trainer.
            if (mode == AppMode.CLIENT && client != null) {
                completedLogIdState.value = savedLogId
                pendingCouncilState.value = council
            } else {
                onSaved(council)
            }
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation is not turned into an error message.
            throw error
        } catch (error: Exception) {
            messageState.value =
                if (store.hasPendingCompletedWorkout()) "Workout saved on device. Sync pending." else error.vCleanError()
        } finally {
            savingState.value = false
        }
    }
}

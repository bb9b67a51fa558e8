/*
 * Keeps one app mode's local state in a private SharedPreferences file: the auth session, user
 * settings, clamped runtime tuning values, per-exercise history stats, and the in-progress and
 * pending-completed workouts as JSON strings. Set history is stored under keys derived from the
 * exercise name. saveLastSet writes to history only when no active workout is stored. During a
 * workout it records a one-time per-session baseline keyed by the run's startedAt, and
 * commitWorkoutHistory later folds the finished run's done sets in. runToJson and runFromJson must
 * stay key-for-key in step, because stored workouts and snapshot strings are read back only
 * through runFromJson.
 */
package com.brilelin.performance.core

import android.content.Context
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class LocalStore(private val context: Context, private val mode: AppMode) {
    /**
     * The file name includes the lowercased AppMode name, so each mode reads and writes a separate
     * set of preferences and never sees the other's session or history.
     */
    private val prefs = context.getSharedPreferences("johnix_${mode.name.lowercase()}", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys and isLenient let older or hand-edited workout JSON still parse. Failures
     * that remain are caught by the runCatching wrappers in the loaders.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

    fun saveSession(value: AuthSession) {
        // apply() writes asynchronously. A session() call right after this in the same process
        // still sees the new values from the in-memory map.
        prefs.edit()
            .putString("access", value.accessToken)
            .putString("refresh", value.refreshToken)
            .putString("uid", value.userId)
            .putString("email", value.email)
            .apply()
    }

    fun session(): AuthSession? {
        // A missing access token means no session at all. The other three fields fall back to
        // empty strings, so a partly written session still loads.
        val access = prefs.getString("access", null) ?: return null
        return AuthSession(access, prefs.getString("refresh", "") ?: "", prefs.getString("uid", "") ?: "", prefs.getString("email", "") ?: "")
    }

    fun clearSession() { prefs.edit().remove("access").remove("refresh").remove("uid").remove("email").apply() }
    /**
     * An unknown or renamed enum name makes valueOf throw, which runCatching turns into EN.
     */
    fun language(): Language = runCatching { Language.valueOf(prefs.getString("language", "EN")!!) }.getOrDefault(Language.EN)
    fun setLanguage(value: Language) = prefs.edit().putString("language", value.name).apply()
    fun units(): String = prefs.getString("units", "metric") ?: "metric"
    fun setUnits(value: String) = prefs.edit().putString("units", value).apply()

    fun timerSound(): Boolean = prefs.getBoolean("timer_sound", true)
    fun setTimerSound(value: Boolean) = prefs.edit().putBoolean("timer_sound", value).apply()
    fun timerVibrate(): Boolean = prefs.getBoolean("timer_vibrate", true)
    fun setTimerVibrate(value: Boolean) = prefs.edit().putBoolean("timer_vibrate", value).apply()
    fun collapseDone(): Boolean = prefs.getBoolean("collapse_done", true)
    fun setCollapseDone(value: Boolean) = prefs.edit().putBoolean("collapse_done", value).apply()
    fun defaultRestSeconds(): Int = prefs.getInt("default_rest", 90)
    /**
     * Values are clamped to 0–900 seconds before storing. For example, 1200 is saved as 900 and -5
     * is saved as 0.
     */
    fun setDefaultRestSeconds(value: Int) = prefs.edit().putInt("default_rest", value.coerceIn(0, 900)).apply()

    fun mediaEnabled(): Boolean = prefs.getBoolean("exercise_media_enabled", true)
    fun setMediaEnabled(value: Boolean) = prefs.edit().putBoolean("exercise_media_enabled", value).apply()
    fun externalReferenceEnabled(): Boolean = prefs.getBoolean("external_reference_enabled", true)
    fun setExternalReferenceEnabled(value: Boolean) = prefs.edit().putBoolean("external_reference_enabled", value).apply()

    fun notificationsEnabled(): Boolean = prefs.getBoolean("notifications_enabled", true)
    fun setNotificationsEnabled(value: Boolean) = prefs.edit().putBoolean("notifications_enabled", value).apply()

    fun saveRuntimeConfigV2114(value: RuntimeConfigV2114) {
        // Uses commit() rather than apply(), so the tuning values are on disk before this returns.
        // Each key here must match the key read in runtimeConfigV2114.
        prefs.edit()
            .putLong("runtime_v2114_revision", value.revision)
            .putInt("runtime_v2114_refresh", value.runtimeRefreshSeconds.coerceIn(30, 600))
            .putInt("runtime_v2114_autosave", value.autosaveIntervalSeconds.coerceIn(300, 600))
            .putBoolean("runtime_v2114_checkpoint", value.remoteCheckpointEnabled)
            .putBoolean("runtime_v2114_focus", value.focusActiveExercise)
            .putInt("runtime_v2115_focus_top_gap_dp", value.focusTopGapDp.coerceIn(0, 48))
            .putInt("runtime_v2116_focus_index_bias", value.focusListIndexBias.coerceIn(-4, 4))
            .putBoolean("runtime_v2115_keyboard_auto", value.keyboardAutoDismiss)
            .putBoolean("runtime_v2115_keyboard_scroll", value.keyboardDismissOnScroll)
            .putBoolean("runtime_v2114_unlink_move", value.unlinkMoveAfterGroup)
            .putBoolean("runtime_v2114_analysis_best_effort", value.finalSaveAnalysisBestEffort)
            .commit()
    }

    /**
     * Stored values are clamped again on read with the same ranges as the save. Values written
     * some other way still land in range, e.g. a stored refresh of 10 reads back as 30.
     */
    fun runtimeConfigV2114(): RuntimeConfigV2114 = RuntimeConfigV2114(
        prefs.getLong("runtime_v2114_revision", 0L),
        prefs.getInt("runtime_v2114_refresh", 60).coerceIn(30, 600),
        prefs.getInt("runtime_v2114_autosave", 300).coerceIn(300, 600),
        prefs.getBoolean("runtime_v2114_checkpoint", true),
        prefs.getBoolean("runtime_v2114_focus", true),
        prefs.getInt("runtime_v2115_focus_top_gap_dp", 14).coerceIn(0, 48),
        prefs.getInt("runtime_v2116_focus_index_bias", 0).coerceIn(-4, 4),
        prefs.getBoolean("runtime_v2115_keyboard_auto", true),
        prefs.getBoolean("runtime_v2115_keyboard_scroll", true),
        prefs.getBoolean("runtime_v2114_unlink_move", true),
        prefs.getBoolean("runtime_v2114_analysis_best_effort", true)
    )

    fun lastCheckpointAtV2114(): Long = prefs.getLong("runtime_v2114_last_checkpoint", 0L)
    fun setLastCheckpointAtV2114(value: Long) = prefs.edit().putLong("runtime_v2114_last_checkpoint", value).apply()

    /**
     * Lowercases the name and collapses each run of non-alphanumeric characters into one
     * underscore. "Bench Press (Barbell)" becomes "bench_press_barbell_". "Bench-Press" and "bench
     * press" share one key and so share one history.
     */
    private fun key(name: String) = name.lowercase().replace(Regex("[^a-z0-9]+"), "_")
    /**
     * Returns the startedAt of the stored active workout, or 0 when none is stored or the JSON
     * cannot be read. saveLastSet uses the result both as an "is a workout active" flag and as the
     * baseline token.
     */
    private fun activeWorkoutStartedAt(): Long {
        val raw = prefs.getString("active_workout", null) ?: return 0L
        return runCatching {
            json.parseToJsonElement(raw).jsonObject.long("startedAt")
        }.getOrDefault(0L)
    }

    fun lastSet(name: String): SetEntry? {
        val k = key(name)
        // The weight key is the marker for an existing history. Without it the exercise has never
        // been committed, so no last set is returned.
        if (!prefs.contains("${k}_w")) return null
        // The remaining values default to 0 reps, RIR 2 and 90 s rest, and the entry is always
        // marked done.
        return SetEntry(
            prefs.getFloat("${k}_w", 0f).toDouble(),
            prefs.getInt("${k}_r", 0),
            prefs.getInt("${k}_rir", 2),
            prefs.getInt("${k}_rest", 90),
            true
        )
    }

    // Stores the pre-session PR and 1RM values once per session token, so the current
    // workout can be compared against the history as it was before the session started.
    private fun snapshotBaselineIfNeeded(name: String, sessionToken: Long) {
        // A non-positive token means there is no session to tie a baseline to, so nothing is
        // written.
        if (sessionToken <= 0L) return
        val k = key(name)
        val current = prefs.getLong("${k}_baseline_token", Long.MIN_VALUE)
        // The baseline is taken only on the first call for a given token. Later calls in the same
        // session keep the pre-session values even after commitHistorySet raises the PRs.
        if (current == sessionToken) return

        val oldPrWeight = prefs.getFloat("${k}_prw", 0f).toDouble()
        val oldPrReps = prefs.getInt("${k}_prr", 0)
        val oldPrVolume = prefs.getFloat("${k}_prv", 0f).toDouble()
        val storedOld1Rm = prefs.getFloat("${k}_1rm", 0f).toDouble()
        val currentLastW = prefs.getFloat("${k}_w", 0f).toDouble()
        val currentLastR = prefs.getInt("${k}_r", 0)
        // Estimates a 1RM from the last stored set only when both weight and reps are positive.
        // For example, a bodyweight last set of 0 kg x 12 contributes 0.
        val currentLast1Rm = if (currentLastW > 0.0 && currentLastR > 0) epley1Rm(currentLastW, currentLastR) else 0.0
        // The baseline 1RM is the larger of the stored best and the last set's estimate, the same
        // rule commitHistorySet and historicalStats use.
        val old1Rm = maxOf(storedOld1Rm, currentLast1Rm)
        // commit() makes the token and baseline visible on disk before the caller goes on to
        // commit sets.
        prefs.edit()
            .putLong("${k}_baseline_token", sessionToken)
            .putFloat("${k}_baseline_prw", oldPrWeight.toFloat())
            .putInt("${k}_baseline_prr", oldPrReps)
            .putFloat("${k}_baseline_prv", oldPrVolume.toFloat())
            .putFloat("${k}_baseline_1rm", old1Rm.toFloat())
            .commit()
    }

    // While a workout is active, only the baseline is snapshotted; the set itself is committed
    // to the history later through commitWorkoutHistory.
    fun saveLastSet(name: String, entry: SetEntry) {
        // A stored active workout with a positive startedAt diverts this call. The set is not
        // written here and reaches history only via commitWorkoutHistory.
        val activeSessionStartedAt = activeWorkoutStartedAt()
        if (activeSessionStartedAt > 0L) {
            snapshotBaselineIfNeeded(name, activeSessionStartedAt)
            return
        }
        commitHistorySet(name, entry)
    }

    private fun commitHistorySet(name: String, entry: SetEntry) {
        // Skips sets that are not done or have negative weight or reps. Zero weight or zero reps
        // still updates the last set and the PR maxima.
        if (!entry.done || entry.weight < 0.0 || entry.reps < 0) return
        val k = key(name)
        val oldPrWeight = prefs.getFloat("${k}_prw", 0f).toDouble()
        val oldPrReps = prefs.getInt("${k}_prr", 0)
        val oldPrVolume = prefs.getFloat("${k}_prv", 0f).toDouble()
        val storedOld1Rm = prefs.getFloat("${k}_1rm", 0f).toDouble()
        val currentLastW = prefs.getFloat("${k}_w", 0f).toDouble()
        val currentLastR = prefs.getInt("${k}_r", 0)
        // The previous last set's estimate is folded into old1Rm before the last set is
        // overwritten, so that estimate is not lost.
        val currentLast1Rm = if (currentLastW > 0.0 && currentLastR > 0) epley1Rm(currentLastW, currentLastR) else 0.0
        val old1Rm = maxOf(storedOld1Rm, currentLast1Rm)
        // Sets with zero weight or zero reps add no 1RM estimate.
        val new1Rm = if (entry.weight > 0.0 && entry.reps > 0) epley1Rm(entry.weight, entry.reps) else 0.0
        // Each PR is a running maximum. For example, with a stored weight PR of 100 and a stored
        // volume of 800, a set of 90 x 10 keeps the weight PR at 100, raises the volume to 900 and
        // replaces the last set with 90 x 10. Values are stored as Float, so doubles lose
        // precision.
        prefs.edit()
            .putFloat("${k}_w", entry.weight.toFloat())
            .putInt("${k}_r", entry.reps)
            .putInt("${k}_rir", entry.rir)
            .putInt("${k}_rest", entry.rest)
            .putFloat("${k}_prw", maxOf(oldPrWeight, entry.weight).toFloat())
            .putInt("${k}_prr", maxOf(oldPrReps, entry.reps))
            .putFloat("${k}_prv", maxOf(oldPrVolume, entry.weight * entry.reps).toFloat())
            .putFloat("${k}_1rm", maxOf(old1Rm, new1Rm).toFloat())
            .commit()
    }

    /**
     * Commits the done sets of every non-skipped exercise of a run into the historical PR/Epley store.
     */
    fun commitWorkoutHistory(run: WorkoutRun) {
        // Skipped exercises contribute nothing, even if some of their sets are marked done.
        run.exercises.filterNot { it.skipped }.forEach { exerciseRun ->
            val doneSets = exerciseRun.sets.filter { it.done }
            // An exercise with no done sets gets no baseline snapshot and no history change.
            if (doneSets.isEmpty()) return@forEach
            // The snapshot runs before any set is committed, so the baseline holds the pre-session
            // values. It uses run.startedAt, the same token saveLastSet used during the workout,
            // so a baseline taken earlier in the session is kept.
            snapshotBaselineIfNeeded(exerciseRun.exercise.name, run.startedAt)
            // Sets are committed in list order. The last done set becomes the stored last set,
            // while the PR maxima do not depend on order.
            doneSets.forEach { set -> commitHistorySet(exerciseRun.exercise.name, set) }
        }
    }

    fun historicalStats(name: String): ExerciseStats {
        val k = key(name)
        val lastW = prefs.getFloat("${k}_w", 0f).toDouble()
        val lastR = prefs.getInt("${k}_r", 0)
        // Applies the same last-set estimate as commitHistorySet, so the returned 1RM is never
        // below the last stored set's estimate.
        val lastEstimated1Rm = if (lastW > 0.0 && lastR > 0) epley1Rm(lastW, lastR) else 0.0
        return ExerciseStats(
            maxOf(prefs.getFloat("${k}_1rm", 0f).toDouble(), lastEstimated1Rm),
            prefs.getFloat("${k}_prw", 0f).toDouble(),
            prefs.getInt("${k}_prr", 0),
            prefs.getFloat("${k}_prv", 0f).toDouble()
        )
    }

    fun sessionBaseline(name: String, startedAt: Long): ExerciseStats? {
        if (startedAt <= 0L) return null
        val k = key(name)
        // A baseline is returned only for the session that recorded it. A baseline left from an
        // earlier session's token yields null.
        if (prefs.getLong("${k}_baseline_token", Long.MIN_VALUE) != startedAt) return null
        return ExerciseStats(
            prefs.getFloat("${k}_baseline_1rm", 0f).toDouble(),
            prefs.getFloat("${k}_baseline_prw", 0f).toDouble(),
            prefs.getInt("${k}_baseline_prr", 0),
            prefs.getFloat("${k}_baseline_prv", 0f).toDouble()
        )
    }
    fun saveCachedPlan(value: String) = prefs.edit().putString("cached_plan", value).apply()
    fun cachedPlan(): String? = prefs.getString("cached_plan", null)
    /**
     * The key is chosen by mode alone: TRAINER gets one value and every other mode gets the other.
     */
    fun appKey(): String = if (mode == AppMode.TRAINER) "trainer_v3" else "client_v3"

    fun saveActiveWorkout(run: WorkoutRun) {
        // commit() makes the stored workout survive a process kill right after this call.
        // activeWorkoutStartedAt and saveLastSet depend on this entry being present.
        prefs.edit()
            .putString("active_workout", runToJson(run).toString())
            .commit()
    }

    fun clearActiveWorkout() {
        prefs.edit().remove("active_workout").commit()
    }

    /**
     * Counts only a non-blank stored string. It does not check that the JSON parses, so this can
     * be true while loadActiveWorkout returns null.
     */
    fun hasActiveWorkout(): Boolean = !prefs.getString("active_workout", null).isNullOrBlank()

    fun loadActiveWorkout(): WorkoutRun? {
        val raw = prefs.getString("active_workout", null) ?: return null
        // Any parse or shape failure returns null and leaves the stored string in place.
        return runCatching { runFromJson(json.parseToJsonElement(raw).jsonObject) }.getOrNull()
    }


    /**
     * Uses the same JSON as the stored workout but returns it instead of storing it.
     * restoreWorkoutSnapshotV2114 reads it back.
     */
    fun workoutSnapshotV2114(run: WorkoutRun): String = runToJson(run).toString()

    fun restoreWorkoutSnapshotV2114(raw: String): WorkoutRun? =
        runCatching { runFromJson(json.parseToJsonElement(raw).jsonObject) }.getOrNull()

    fun savePendingCompletedWorkout(run: WorkoutRun) {
        // Kept under its own key, so a completed workout waiting to be handled is separate from
        // the active one and clearing either leaves the other untouched.
        prefs.edit().putString("pending_completed_workout", runToJson(run).toString()).commit()
    }

    fun clearPendingCompletedWorkout() {
        prefs.edit().remove("pending_completed_workout").commit()
    }

    fun hasPendingCompletedWorkout(): Boolean = !prefs.getString("pending_completed_workout", null).isNullOrBlank()

    fun loadPendingCompletedWorkout(): WorkoutRun? {
        val raw = prefs.getString("pending_completed_workout", null) ?: return null
        return runCatching { runFromJson(json.parseToJsonElement(raw).jsonObject) }.getOrNull()
    }

    fun clearMediaCache(): Boolean {
        // Returns true unless an exception is thrown. The results of deleteRecursively and mkdirs
        // are not checked, and the directory is recreated empty for later writes.
        return runCatching {
            val dir = File(context.cacheDir, "johnix_media")
            if (dir.exists()) dir.deleteRecursively()
            dir.mkdirs()
            true
        }.getOrDefault(false)
    }

    private fun runToJson(run: WorkoutRun) = kotlinx.serialization.json.buildJsonObject {
        put("plan", kotlinx.serialization.json.buildJsonObject {
            put("id", run.plan.id)
            put("title", run.plan.title)
            put("focus", run.plan.focus)
            put("notes", run.plan.notes)
            put("date", run.plan.date)
            // A null clientId is written as an empty string, and runFromJson turns a blank value
            // back into null.
            put("clientId", run.plan.clientId ?: "")
            put("source", run.plan.source)
            put("status", run.plan.status)
            put("exercises", kotlinx.serialization.json.JsonArray(run.plan.exercises.map { exerciseJson(it) }))
        })
        put("startedAt", run.startedAt)
        put("endedAt", run.endedAt)
        put("running", run.running)
        put("pausedAt", run.pausedAt)
        put("accumulatedPauseMs", run.accumulatedPauseMs)
        put("restEndsAt", run.restEndsAt)
        put("restPausedRemainingMs", run.restPausedRemainingMs)
        put("restPaused", run.restPaused)
        put("activeExerciseIndex", run.activeExerciseIndex)
        put("activeSetIndex", run.activeSetIndex)
        put("sessionNote", run.sessionNote)
        // The key is left out when sessionRpe is null, and runFromJson reads a missing key back as
        // null.
        run.sessionRpe?.let { put("sessionRpe", it) }
        put("sessionFeeling", run.sessionFeeling)
        put("sessionEnergy", run.sessionEnergy)
        put("sessionSoreness", run.sessionSoreness)
        put("sessionPain", run.sessionPain)
        put("watchHeartRate", run.watchHeartRate)
        put("watchAverageHeartRate", run.watchAverageHeartRate)
        put("watchMaxHeartRate", run.watchMaxHeartRate)
        put("watchCalories", run.watchCalories)
        put("watchHeartRateSamples", run.watchHeartRateSamples)
        // Each exercise run stores its own copy of the exercise next to the plan's copy.
        // runFromJson rebuilds both from JSON independently.
        put("runs", kotlinx.serialization.json.JsonArray(run.exercises.map { exerciseRun ->
            kotlinx.serialization.json.buildJsonObject {
                put("exercise", exerciseJson(exerciseRun.exercise))
                put("note", exerciseRun.note)
                put("collapsed", exerciseRun.collapsed)
                put("skipped", exerciseRun.skipped)
                put("baselineWeightPr", exerciseRun.baselineWeightPr)
                put("baselineRepPr", exerciseRun.baselineRepPr)
                put("baselineEstimated1Rm", exerciseRun.baselineEstimated1Rm)
                put("baselineCaptured", exerciseRun.baselineCaptured)
                put("sets", kotlinx.serialization.json.JsonArray(exerciseRun.sets.map { setJson(it) }))
            }
        }))
    }

    /**
     * The field order matches the SetEntry constructor arguments runFromJson passes when
     * rebuilding a set.
     */
    private fun setJson(value: SetEntry) = kotlinx.serialization.json.buildJsonObject {
        put("weight", value.weight)
        put("reps", value.reps)
        put("rir", value.rir)
        put("rest", value.rest)
        put("done", value.done)
        put("note", value.note)
        put("setTimerStartedAt", value.setTimerStartedAt)
        put("setTimerAccumulatedMs", value.setTimerAccumulatedMs)
        put("setTimerRunning", value.setTimerRunning)
    }

    private fun runFromJson(obj: JsonObject): WorkoutRun {
        // The plan object is required. A missing plan throws here, and the loaders' runCatching
        // turns that into null.
        val planObj = obj["plan"]!!.jsonObject
        val plan = WorkoutPlan(
            planObj.str("id"),
            planObj.str("title"),
            planObj.str("focus"),
            planObj.str("notes"),
            (planObj["exercises"] as? JsonArray)?.map { parseExercise(it.jsonObject) } ?: emptyList(),
            planObj.str("date"),
            planObj.str("clientId").ifBlank { null },
            planObj.str("source"),
            planObj.str("status")
        )
        // Arguments are positional, so their order must match the WorkoutRun constructor.
        // sessionEnergy alone is read with 3 as its fallback.
        val run = WorkoutRun(
            plan,
            obj.long("startedAt"),
            obj.long("endedAt"),
            obj.bool("running"),
            obj.long("pausedAt"),
            obj.long("accumulatedPauseMs"),
            obj.long("restEndsAt"),
            obj.long("restPausedRemainingMs"),
            obj.bool("restPaused"),
            obj.int("activeExerciseIndex"),
            obj.int("activeSetIndex"),
            mutableListOf(),
            obj.str("sessionNote"),
            obj["sessionRpe"]?.jsonPrimitive?.doubleOrNull,
            obj.str("sessionFeeling"),
            obj.int("sessionEnergy", 3),
            obj.int("sessionSoreness"),
            obj.int("sessionPain"),
            obj.int("watchHeartRate"),
            obj.int("watchAverageHeartRate"),
            obj.int("watchMaxHeartRate"),
            obj["watchCalories"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            obj.int("watchHeartRateSamples")
        )
        // A missing or non-array "runs" gives a workout with no exercise runs instead of a
        // failure.
        val runs = obj["runs"] as? JsonArray ?: JsonArray(emptyList())
        runs.forEach { item ->
            val exObj = item.jsonObject
            // Each run entry must carry an exercise object, or the whole load fails.
            val exercise = parseExercise(exObj["exercise"]!!.jsonObject)
            val sets = (exObj["sets"] as? JsonArray)?.map {
                val s = it.jsonObject
                SetEntry(
                    s["weight"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    s.int("reps"),
                    s.int("rir", 2),
                    s.int("rest", 90),
                    s.bool("done"),
                    s.str("note"),
                    s.long("setTimerStartedAt"),
                    s.long("setTimerAccumulatedMs"),
                    s.bool("setTimerRunning")
                )
            }?.toMutableList() ?: mutableListOf()
            // Runs are appended in stored order, so the active exercise index keeps pointing at
            // the same exercise after a restore.
            run.exercises.add(
                ExerciseRun(
                    exercise,
                    sets,
                    exObj.str("note"),
                    exObj.bool("collapsed"),
                    exObj.bool("skipped"),
                    exObj["baselineWeightPr"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    exObj.int("baselineRepPr"),
                    exObj["baselineEstimated1Rm"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    exObj.bool("baselineCaptured")
                )
            )
        }
        return run
    }

    private fun parseExercise(obj: JsonObject): PlanExercise {
        val name = obj.str("name")
        return PlanExercise(
            name,
            obj.int("sets", 3),
            obj.str("reps").ifBlank { "8-12" },
            obj.int("rest", 90),
            obj.str("target"),
            obj.str("cue"),
            obj.str("groupId"),
            obj.str("groupType"),
            obj.str("exerciseId").ifBlank { stableExerciseId(name) },
            (obj["aliases"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull }.orEmpty(),
            obj.str("primaryMuscle"),
            (obj["secondaryMuscles"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull }.orEmpty(),
            obj.str("bodyRegion"),
            obj.str("equipment"),
            obj.str("movementCategory"),
            obj.bool("custom"),
            obj.str("warmupPct"), obj.str("tempo"), obj.str("intensity"), obj.str("maxWorkingPct"),
            obj.str("tips"), obj.str("coaching"), obj.str("safetyNotes"), obj.str("laneTag")
        )
    }
}

/** One plan exercise as JSON: the keys JsonObject.toPlan and parseExercise read. */
internal fun exerciseJson(value: PlanExercise) = kotlinx.serialization.json.buildJsonObject {
    put("name", value.name)
    put("sets", value.sets)
    put("reps", value.reps)
    put("rest", value.rest)
    put("target", value.target)
    put("cue", value.cue)
    put("groupId", value.groupId)
    put("groupType", value.groupType)
    put("exerciseId", value.exerciseId)
    // Aliases and secondary muscles are written as arrays of string primitives, which is the form
    // parseExercise reads back.
    put("aliases", kotlinx.serialization.json.JsonArray(value.aliases.map { kotlinx.serialization.json.JsonPrimitive(it) }))
    put("primaryMuscle", value.primaryMuscle)
    put("secondaryMuscles", kotlinx.serialization.json.JsonArray(value.secondaryMuscles.map { kotlinx.serialization.json.JsonPrimitive(it) }))
    put("bodyRegion", value.bodyRegion)
    put("equipment", value.equipment)
    put("movementCategory", value.movementCategory)
    put("custom", value.custom)
    put("warmupPct", value.warmupPct); put("tempo", value.tempo); put("intensity", value.intensity); put("maxWorkingPct", value.maxWorkingPct)
    put("tips", value.tips); put("coaching", value.coaching); put("safetyNotes", value.safetyNotes); put("laneTag", value.laneTag)
}

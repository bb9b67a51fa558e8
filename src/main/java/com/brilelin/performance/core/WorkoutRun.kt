/*
 * Tracks the timing of one workout session: its start and end, pauses folded into a running total,
 * and a separate rest countdown that can be paused, adjusted or skipped. Elapsed time is the span
 * from start to the finish time, the open pause or now, minus the accumulated pauses. Rest is held
 * either as an absolute end time or, while paused, as a frozen remaining amount. A zero timestamp
 * means "not set", so callers should pass positive epoch millis.
 */
package com.brilelin.performance.core

data class WorkoutRun(
    var plan: WorkoutPlan,
    var startedAt: Long = 0L,
    var endedAt: Long = 0L,
    var running: Boolean = false,
    var pausedAt: Long = 0L,
    var accumulatedPauseMs: Long = 0L,
    var restEndsAt: Long = 0L,
    var restPausedRemainingMs: Long = 0L,
    var restPaused: Boolean = false,
    var activeExerciseIndex: Int = 0,
    var activeSetIndex: Int = 0,
    val exercises: MutableList<ExerciseRun> = mutableListOf(),
    var sessionNote: String = "",
    var sessionRpe: Double? = null,
    var sessionFeeling: String = "",
    var sessionEnergy: Int = 3,
    var sessionSoreness: Int = 0,
    var sessionPain: Int = 0,
    var watchHeartRate: Int = 0,
    var watchAverageHeartRate: Int = 0,
    var watchMaxHeartRate: Int = 0,
    var watchCalories: Double = 0.0,
    var watchHeartRateSamples: Int = 0
) {
    fun start(now: Long = System.currentTimeMillis()) {
        // Only the first call records the start, so resume, which calls start, keeps the original
        // start time.
        if (startedAt == 0L) startedAt = now
        // Closing an open pause adds its length; paused at 10000 and resumed at 25000 adds 15000
        // ms.
        if (pausedAt > 0L) {
            accumulatedPauseMs += (now - pausedAt).coerceAtLeast(0L)
            pausedAt = 0L
        }
        running = true
    }

    fun pause(now: Long = System.currentTimeMillis()) {
        // When already paused or never started, nothing changes, so a second pause cannot move
        // pausedAt forward and drop paused time.
        if (!running) return
        running = false
        pausedAt = now
    }

    fun resume(now: Long = System.currentTimeMillis()) {
        start(now)
    }

    fun finish(now: Long = System.currentTimeMillis()) {
        // Counts a pause that is still open, so finishing while paused ends elapsed time at the
        // paused moment.
        if (pausedAt > 0L) {
            accumulatedPauseMs += (now - pausedAt).coerceAtLeast(0L)
            pausedAt = 0L
        }
        endedAt = now
        running = false
        restEndsAt = 0L
        restPaused = false
        restPausedRemainingMs = 0L
    }

    fun elapsedMs(now: Long = System.currentTimeMillis()): Long {
        if (startedAt <= 0L) return 0L
        // Started at 1000, paused at 61000 with 5000 ms already accumulated gives 55000 ms.
        val end = when {
            endedAt > 0L -> endedAt
            pausedAt > 0L -> pausedAt
            else -> now
        }
        return (end - startedAt - accumulatedPauseMs).coerceAtLeast(0L)
    }

    fun durationSeconds(now: Long = System.currentTimeMillis()): Int = (elapsedMs(now) / 1000L).toInt()

    fun restRemainingMs(now: Long = System.currentTimeMillis()): Long {
        if (restPaused) return restPausedRemainingMs.coerceAtLeast(0L)
        return if (restEndsAt > 0L) (restEndsAt - now).coerceAtLeast(0L) else 0L
    }

    // Rounds up so a partially elapsed second still counts as remaining.
    fun restRemainingSeconds(now: Long = System.currentTimeMillis()): Int {
        val ms = restRemainingMs(now)
        // 1001 ms gives 2 seconds and 0 ms gives 0.
        return ((ms + 999L) / 1000L).toInt()
    }

    fun startRest(seconds: Int, now: Long = System.currentTimeMillis()) {
        if (seconds <= 0) {
            skipRest()
        } else {
            // Multiplying by 1000L works in Long, so large second counts do not overflow Int.
            restEndsAt = now + seconds * 1000L
            restPausedRemainingMs = 0L
            restPaused = false
        }
    }

    fun pauseRest(now: Long = System.currentTimeMillis()) {
        val remaining = restRemainingMs(now)
        // Does nothing if no rest is set or it has already run out.
        if (remaining > 0L) {
            restPausedRemainingMs = remaining
            restPaused = true
            restEndsAt = 0L
        }
    }

    fun resumeRest(now: Long = System.currentTimeMillis()) {
        if (restPaused && restPausedRemainingMs > 0L) {
            restEndsAt = now + restPausedRemainingMs
            restPausedRemainingMs = 0L
            restPaused = false
        }
    }

    fun adjustRest(seconds: Int, now: Long = System.currentTimeMillis()) {
        // Works in rounded-up whole seconds, so 4.2 s left plus 10 gives 15 s; any result of zero
        // or below ends the rest.
        val next = (restRemainingSeconds(now) + seconds).coerceAtLeast(0)
        if (next == 0) {
            skipRest()
        } else if (restPaused) {
            restPausedRemainingMs = next * 1000L
        } else {
            restEndsAt = now + next * 1000L
        }
    }

    fun skipRest() {
        restEndsAt = 0L
        restPaused = false
        restPausedRemainingMs = 0L
    }
}

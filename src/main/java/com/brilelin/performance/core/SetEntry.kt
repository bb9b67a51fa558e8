/*
 * Tracks one logged set's values plus a pausable stopwatch. startSetTimer stamps a start time,
 * pauseSetTimer folds the running span into setTimerAccumulatedMs, and setElapsedSeconds adds any
 * live span to that total.
 */
package com.brilelin.performance.core

data class SetEntry(
    var weight: Double = 0.0,
    var reps: Int = 0,
    var rir: Int = 2,
    var rest: Int = 90,
    var done: Boolean = false,
    var note: String = "",
    var setTimerStartedAt: Long = 0L,
    var setTimerAccumulatedMs: Long = 0L,
    var setTimerRunning: Boolean = false
) {
    fun startSetTimer(now: Long = System.currentTimeMillis()) {
        if (!setTimerRunning) {
            setTimerStartedAt = now
            setTimerRunning = true
        }
    }

    fun pauseSetTimer(now: Long = System.currentTimeMillis()) {
        if (setTimerRunning) {
            // Clamping drops negative spans, such as after a clock change, so the total never
            // shrinks.
            setTimerAccumulatedMs += (now - setTimerStartedAt).coerceAtLeast(0L)
            setTimerStartedAt = 0L
            setTimerRunning = false
        }
    }

    fun resetSetTimer() {
        setTimerStartedAt = 0L
        setTimerAccumulatedMs = 0L
        setTimerRunning = false
    }

    fun setElapsedSeconds(now: Long = System.currentTimeMillis()): Int {
        // A zero start time counts as not running. Example: 4500 ms accumulated plus 2300 ms
        // running gives 6 seconds, since the division truncates.
        val runningMs = if (setTimerRunning && setTimerStartedAt > 0L) (now - setTimerStartedAt).coerceAtLeast(0L) else 0L
        return ((setTimerAccumulatedMs + runningMs) / 1000L).toInt()
    }
}

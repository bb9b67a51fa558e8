/*
 * Immutable home-screen settings whose defaults start at revision zero, turn on gym tips and the
 * workout video finder, collapse feedback, and offer five tips and ten video types.
 */
package com.brilelin.performance.core

data class HomeRuntimeV2120(
    val revision: Long = 0L,
    val gymTipsEnabled: Boolean = true,
    val workoutVideoFinderEnabled: Boolean = true,
    val feedbackCollapsedDefault: Boolean = true,
    val gymTipCount: Int = 5,
    val workoutVideoTypes: List<String> = listOf("Aerobic", "Yoga", "HIIT", "P90X-style", "Pilates", "Bodyweight", "Strength", "Mobility", "Dance cardio", "Stretching")
)

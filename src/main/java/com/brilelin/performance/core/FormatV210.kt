package com.brilelin.performance.core

import java.util.Locale

/** 82.5 -> "82.5", 80.0 -> "80". */
fun fmtV210(value: Double): String =
    if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else String.format(Locale.US, "%.1f", value)

/** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
fun secClock(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60) else String.format(Locale.US, "%d:%02d", s / 60, s % 60)
}

@JvmName("secClockOf")
fun Int.secClock(): String = secClock(this)

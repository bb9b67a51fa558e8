/*
 * Immutable result holding two flags, found and cached, alongside five required strings, none
 * defaulted.
 */
package com.brilelin.performance.core

data class WorkoutVideoV2120(val found: Boolean, val title: String, val channelTitle: String, val publishedAt: String, val videoUrl: String, val searchUrl: String, val cached: Boolean)

/*
 * Every field has a default, so a no-argument instance reads as unpaired with all counters,
 * command fields and heart-rate readings zero.
 */
package com.brilelin.performance.core

data class WatchRelayPull(val paired: Boolean = false, val commandSeq: Long = 0, val commandType: String = "", val commandSeconds: Int = 0, val heartRate: Int = 0, val averageHeartRate: Int = 0, val maxHeartRate: Int = 0, val calories: Double = 0.0, val samples: Int = 0, val lastSeen: String = "")

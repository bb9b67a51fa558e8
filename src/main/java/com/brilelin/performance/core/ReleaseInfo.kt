/*
 * Carries one app release's version, APK location, SHA-256 checksum, notes and mandatory flag.
 */
package com.brilelin.performance.core

data class ReleaseInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val notes: String,
    val mandatory: Boolean,
)

/*
 * Holds the same info icon, red remove-exercise row and BACK label as composable lambdas on a
 * singleton, so callers can pass them straight into slot parameters without declaring their own
 * functions.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object WorkoutEnhancementsV2111 {
    /**
     * Each getter returns a newly built lambda on every read rather than a stored instance.
     */
    val infoIcon: @Composable () -> Unit get() = {
        Icon(Icons.Default.Info, contentDescription = null)
    }

    /**
     * The RowScope receiver means this lambda can only run inside a Row or a slot that provides
     * one.
     */
    val removeExercise: @Composable RowScope.() -> Unit get() = {
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color(0xFFFF7777))
        Text(" REMOVE EXERCISE", color = Color(0xFFFF7777))
    }

    val backText: @Composable RowScope.() -> Unit get() = {
        Text("BACK")
    }
}

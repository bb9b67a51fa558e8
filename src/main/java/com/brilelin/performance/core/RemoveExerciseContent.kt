/*
 * Fills a row with a delete icon followed by a "REMOVE EXERCISE" label, both in the same light red
 * so they read as one destructive action.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.RemoveExerciseContent() {
    Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = Color(0xFFFF7777))
    // The leading space separates the label from the icon, since nothing else adds spacing between
    // them in the row.
    Text(" REMOVE EXERCISE", color = Color(0xFFFF7777))
}

/*
 * Draws an 18 dp info icon whose accessibility label names the exercise of the given ExerciseRun.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ExerciseInfoIcon(private val ex: ExerciseRun) {
    @Composable
    operator fun invoke() {
        // An exercise named "Row" gives the label "Row info", and the name is read on each
        // composition.
        Icon(
            Icons.Default.Info,
            contentDescription = "${ex.exercise.name} info",
            modifier = Modifier.size(18.dp),
        )
    }
}

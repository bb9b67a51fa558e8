/*
 * Draws a 17 dp feedback icon labelled with the name of the exercise held by the given
 * ExerciseRun.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ExerciseFeedbackIcon(private val ex: ExerciseRun) {
    @Composable
    operator fun invoke() {
        // The label is built from ex.exercise.name, so an exercise named "Squat" yields "Squat
        // feedback".
        Icon(
            Icons.Default.Feedback,
            contentDescription = "${ex.exercise.name} feedback",
            modifier = Modifier.size(17.dp),
        )
    }
}

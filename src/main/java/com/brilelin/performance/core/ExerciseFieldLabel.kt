package com.brilelin.performance.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the exercise-name field of the video upload form. */
@Composable
fun ExerciseFieldLabel(lang: Language) {
    Text(T.s(lang, "exercise"))
}

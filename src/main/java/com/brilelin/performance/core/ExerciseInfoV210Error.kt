/*
 * Shows the shared aiError text as small muted text; reading its value during composition makes
 * the item recompose when that state changes.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ExerciseInfoV210Error(aiError: MutableState<String>) {
    val errorText = aiError.value
    Text(errorText, color = v210Muted, fontSize = 10.sp)
}

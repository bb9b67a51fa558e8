/*
 * Lazy-list item that places ExerciseInfoV210PanelContent inside a Card coloured v210Panel and
 * passes along the language, accent, exercise and shared aiGuide state. Unlike the media card, it
 * receives no remote media or loading state.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.ExerciseInfoV210Panel(
    lang: Language,
    accent: Color,
    exercise: ExerciseInfo,
    aiGuide: MutableState<ExerciseAiGuideV2121?>
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = v210Panel)
    ) {
        ExerciseInfoV210PanelContent(
            lang = lang,
            accent = accent,
            exercise = exercise,
            aiGuide = aiGuide
        )
    }
}

/*
 * Lazy-list item that wraps the how-to block in a Card with v210Panel as its container colour. The
 * three state holders are passed through unchanged, so the how-to block reads the same instances
 * as the caller.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.ExerciseInfoV210Media(
    lang: Language,
    accent: Color,
    remote: MutableState<ExerciseMedia?>,
    aiGuide: MutableState<ExerciseAiGuideV2121?>,
    aiLoading: MutableState<Boolean>
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = v210Panel)
    ) {
        ExerciseInfoV210HowTo(
            lang = lang,
            accent = accent,
            remote = remote,
            aiGuide = aiGuide,
            aiLoading = aiLoading
        )
    }
}

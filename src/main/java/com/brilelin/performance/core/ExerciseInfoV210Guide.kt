/*
 * Lazy-list item that passes the guide and accent colour directly to AstraExerciseGuideV2121,
 * adding no layout or state.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.ExerciseInfoV210Guide(
    guide: ExerciseAiGuideV2121,
    accent: Color
) {
    AstraExerciseGuideV2121(
        guide = guide,
        accent = accent
    )
}

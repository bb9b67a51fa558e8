/*
 * Shows a padded how-to block: an accent-coloured uppercase heading, then one kind of technique
 * text chosen from three shared states. Guide steps take priority over remote instructions, then a
 * loading message, with a media-unavailable text as the last fallback.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ExerciseInfoV210HowTo(
    lang: Language,
    accent: Color,
    remote: MutableState<ExerciseMedia?>,
    aiGuide: MutableState<ExerciseAiGuideV2121?>,
    aiLoading: MutableState<Boolean>
) {
    Column(Modifier.padding(13.dp)) {
        Text(
            T.s(lang, "how_to").uppercase(),
            color = accent,
            fontWeight = FontWeight.Black
        )

        val remoteValue = remote.value
        // Null media and null instructions both become an empty string, and blank text counts as
        // absent below.
        val instructions = remoteValue?.instructions ?: ""
        val guideValue = aiGuide.value
        // A null guide or a null execution list becomes empty, so the steps branch needs at least
        // one step.
        val guideSteps = (guideValue?.execution ?: emptyList<String>())

        if (guideSteps.isNotEmpty()) {
            // Example: steps Brace and Lift render as 1. Brace with 6dp top padding and 2. Lift
            // with 3dp.
            guideSteps.forEachIndexed { index, step ->
                Text(
                    "${index + 1}. $step",
                    modifier = Modifier.padding(top = if (index == 0) 6.dp else 3.dp)
                )
            }
        } else if (instructions.isNotBlank()) {
            Text(instructions, modifier = Modifier.padding(top = 6.dp))
        } else if (aiLoading.value) {
            Text(
                "Astra is building the technique guide…",
                modifier = Modifier.padding(top = 6.dp),
                color = v210Muted
            )
        } else {
            Text(
                T.s(lang, "media_unavailable"),
                modifier = Modifier.padding(top = 6.dp),
                color = v210Muted
            )
        }
    }
}

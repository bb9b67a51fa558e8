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
import androidx.compose.ui.unit.sp

/**
 * Equipment, body region and movement type of the exercise. Until an Astra guide has arrived (or when none comes),
 * the panel also carries the offline guide: the entry's own steps, else the steps for its movement
 * category, else the generic how-to text, followed by tips and common mistakes.
 */
@Composable
internal fun ColumnScope.ExerciseInfoV210PanelContent(
    lang: Language,
    accent: Color,
    exercise: ExerciseInfo,
    aiGuide: MutableState<ExerciseAiGuideV2121?>
) {
    val guide = aiGuide.value
    Column(Modifier.padding(13.dp)) {
        Text(T.s(lang, "details").uppercase(), color = accent, fontWeight = FontWeight.Black)
        val details = listOf(exercise.equipment, exercise.bodyRegion, exercise.movementCategory).filter { it.isNotBlank() }
        Text(details.joinToString(" • ").ifBlank { "—" }, modifier = Modifier.padding(top = 4.dp), fontSize = 11.sp)
        if (guide == null) {
            val steps = exercise.instructions.ifEmpty { exercise.fallbackInstructions }
            if (steps.isNotEmpty()) {
                steps.forEachIndexed { index, step ->
                    Text("${index + 1}. $step", modifier = Modifier.padding(top = if (index == 0) 8.dp else 3.dp), fontSize = 11.sp)
                }
            } else {
                Text(fallbackHowToV2111(exercise), modifier = Modifier.padding(top = 8.dp), fontSize = 11.sp)
            }
            Text(T.s(lang, "tips").uppercase(), modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
            exercise.tips.forEach { Text("• $it", fontSize = 11.sp) }
            if (exercise.mistakes.isNotEmpty()) {
                Text(T.s(lang, "common_mistakes").uppercase(), modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
                exercise.mistakes.forEach { Text("• $it", fontSize = 11.sp) }
            }
        }
    }
}

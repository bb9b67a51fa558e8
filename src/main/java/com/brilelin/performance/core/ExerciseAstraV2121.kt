/*
 * Renders an exercise coaching guide as one card, reading an ExerciseAiGuideV2121 without changing
 * it. AstraExerciseGuideV2121 draws a header row and then a fixed order of sections. It draws
 * single-text sections inline and hands each list section to GuideListV2121, which draws a
 * numbered list. A section is skipped when its text is blank or its list is empty, so a sparse
 * guide collapses to a short card. The accent colour passed in tints the icon, the title and every
 * section heading.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AstraExerciseGuideV2121(guide: ExerciseAiGuideV2121, accent: Color) {
    Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Column(Modifier.fillMaxWidth().padding(13.dp)) {
            Row {
                Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(18.dp), tint = accent)
                Spacer(Modifier.width(6.dp))
                Text("ASTRA COACH", color = accent, fontWeight = FontWeight.Black)
                // The weighted spacer takes all leftover row width, which pushes the CACHED or
                // LIVE label to the right edge; the label shown depends only on guide.cached.
                Spacer(Modifier.weight(1f))
                Text(if (guide.cached) "CACHED" else "LIVE", color = v210Muted, fontSize = 8.sp)
            }
            if (guide.shortSummary.isNotBlank()) Text(guide.shortSummary, modifier = Modifier.padding(top = 7.dp))
            Text("PRIMARY MUSCLE", modifier = Modifier.padding(top = 9.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
            // Primary muscle is the only text section drawn without a blank check; a blank value
            // shows a dash so the heading never stands alone.
            Text(guide.primaryMuscle.ifBlank { "—" }, fontWeight = FontWeight.Bold)
            if (guide.secondaryMuscles.isNotEmpty()) {
                Text("SECONDARY MUSCLES", modifier = Modifier.padding(top = 7.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
                Text(guide.secondaryMuscles.joinToString(", "))
            }
            if (guide.whyTheseMusclesWork.isNotBlank()) {
                Text("WHAT THEY DO", modifier = Modifier.padding(top = 7.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
                Text(guide.whyTheseMusclesWork, fontSize = 11.sp)
            }
            // The on-screen section order follows these calls exactly, so moving a call moves its
            // section on the card.
            GuideListV2121("Setup", guide.setup, accent)
            GuideListV2121("Execution", guide.execution, accent)
            if (guide.breathing.isNotBlank()) { Text("BREATHING", modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black); Text(guide.breathing, fontSize = 11.sp) }
            if (guide.tempo.isNotBlank()) { Text("TEMPO", modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black); Text(guide.tempo, fontSize = 11.sp) }
            if (guide.rangeOfMotion.isNotBlank()) { Text("RANGE OF MOTION", modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black); Text(guide.rangeOfMotion, fontSize = 11.sp) }
            GuideListV2121("Form cues", guide.formCues, accent)
            GuideListV2121("Common mistakes", guide.commonMistakes, accent)
            GuideListV2121("Safety", guide.safetyNotes, accent)
            if (guide.gripStanceNotes.isNotBlank()) { Text("GRIP / STANCE", modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black); Text(guide.gripStanceNotes, fontSize = 11.sp) }
            GuideListV2121("Easier variations", guide.easierVariations, accent)
            GuideListV2121("Harder variations", guide.harderVariations, accent)
        }
    }
}

/**
 * Draws an uppercased heading followed by one numbered line per item. An empty list draws nothing.
 * A list holding only blank strings still draws the heading with no items under it, because the
 * emptiness check runs before blanks are filtered out.
 */
@Composable
private fun GuideListV2121(title: String, items: List<String>, accent: Color) {
    if (items.isEmpty()) return
    Text(title.uppercase(), modifier = Modifier.padding(top = 8.dp), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
    // Numbering is applied after blanks are removed, so ["Brace", "", "Push"] shows "1. Brace" and
    // "2. Push" with no gap in the numbers.
    items.filter { it.isNotBlank() }.forEachIndexed { index, item -> Text("${index + 1}. $item", modifier = Modifier.padding(top = 3.dp), fontSize = 11.sp) }
}

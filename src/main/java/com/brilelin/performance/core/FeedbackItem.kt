/*
 * Renders a client's feedback as a section card inside a lazy list: optional coach notes, then
 * either a no-data line or a capped run of exercise notes. The notes come from shared mutable
 * state, so the card recomposes whenever that state's list is replaced.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Feedback card with the coach notes and up to 12 exercise notes with their feelings. */
@Composable
fun LazyItemScope.FeedbackItem(lang: Language, accent: Color, client: ClientProfile, exerciseNotes: MutableState<List<ExerciseNoteSummary>>) {
    ClientSectionV210(T.s(lang, "feedback").uppercase(), accent) {
        if (client.coachNotes.isNotBlank()) Text("${T.s(lang, "coach_notes")}: ${client.coachNotes}", Modifier.padding(top = 4.dp))
        // An empty list shows one muted placeholder, while coach notes above still appear if set.
        if (exerciseNotes.value.isEmpty()) {
            Text("${T.s(lang, "notes")}: ${T.s(lang, "no_data")}", Modifier.padding(top = 5.dp), color = v210Muted)
        } else {
            // Only the first 12 notes are drawn, and a divider separates entries but never
            // precedes the first.
            exerciseNotes.value.take(12).forEachIndexed { idx, note ->
                if (idx > 0) HorizontalDivider(Modifier.padding(vertical = 7.dp), color = v210Panel2)
                // A blank exercise name falls back to the localized generic notes label.
                Text(note.exerciseName.ifBlank { T.s(lang, "notes") }, Modifier.padding(top = 5.dp), fontWeight = FontWeight.Bold)
                if (note.note.isNotBlank()) Text(note.note, Modifier.padding(top = 2.dp), color = Color.White)
                if (note.feeling.isNotBlank()) Text(note.feeling, Modifier.padding(top = 2.dp), color = v210Gold, fontSize = 10.sp)
                // For an ISO-style timestamp, keeping 16 characters and replacing T with a space
                // turns yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm.
                if (note.createdAt.isNotBlank()) Text(note.createdAt.take(16).replace('T', ' '), Modifier.padding(top = 2.dp), color = v210Muted, fontSize = 9.sp)
            }
        }
    }
}

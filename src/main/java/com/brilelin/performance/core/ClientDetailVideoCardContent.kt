package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Body of one video card on the client detail: exercise, status, client note and coach feedback. */
@Composable
internal fun ColumnScope.ClientDetailVideoCardContent(accent: Color, video: VideoItem, lang: Language) {
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        Text(video.exerciseName, fontWeight = FontWeight.Black)
        Text(video.status, color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
        if (video.clientNote.isNotBlank()) Text(video.clientNote, color = v210Muted, modifier = Modifier.padding(top = 4.dp))
        if (video.coachFeedback.isNotBlank()) Text("${T.s(lang, "coach_feedback")}: ${video.coachFeedback}", color = Color.White, modifier = Modifier.padding(top = 4.dp))
        // "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd HH:mm".
        if (video.createdAt.isNotBlank()) Text(video.createdAt.take(16).replace('T', ' '), color = v210Muted, fontSize = 9.sp)
    }
}

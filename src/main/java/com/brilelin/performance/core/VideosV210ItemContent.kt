/*
 * Lays out the text lines of one video card. The exercise name falls back to a generic label when
 * blank, and the status is uppercased in the accent colour. The note, coach feedback and time line
 * are each left out when blank.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card body of one technique video: exercise, status, the client's note and the coach feedback. */
@Composable
fun ColumnScope.VideosV210ItemContent(video: VideoItem, lang: Language, accent: Color) {
    Column(Modifier.padding(11.dp)) {
        Text(video.exerciseName.ifBlank { T.s(lang, "movement_video") }, fontWeight = FontWeight.Bold)
        Text(video.status.uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
        if (video.clientNote.isNotBlank()) Text(video.clientNote, color = v210Muted)
        if (video.coachFeedback.isNotBlank()) Text("${T.s(lang, "coach_feedback")}: ${video.coachFeedback}", Modifier.padding(top = 4.dp), color = v210Gold)
        // Keeps the first 16 characters and turns the `T` into a space, so an ISO value shaped
        // like yyyy-MM-ddTHH:mm:ss shows as "yyyy-MM-dd HH:mm" with seconds and zone dropped.
        // Shorter strings are shown whole.
        if (video.createdAt.isNotBlank()) Text(video.createdAt.take(16).replace('T', ' '), Modifier.padding(top = 2.dp), color = v210Muted, fontSize = 9.sp)
    }
}

/*
 * Shows the result of a workout video search. A found video gets its title, a channel and date
 * line, and a button that opens its URL; otherwise a fixed "not found" line shows. The search
 * results button is separate and shows whenever a search URL is set, found or not.
 */
package com.brilelin.performance.core

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The found video (title, channel, date) with buttons to open it or the newest search results. */
@Composable
internal fun WorkoutVideoResultContent(video: WorkoutVideoV2120, accent: Color, context: Context) {
    Column(Modifier.fillMaxWidth().padding(10.dp)) {
        if (video.found) {
            Text(video.title, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Takes the first 10 characters of the publish time (the date part of an ISO
            // timestamp). Blank parts are filtered out first, so no stray separator is left.
            Text(listOf(video.channelTitle, video.publishedAt.take(10)).filter { it.isNotBlank() }.joinToString(" • "), color = v210Muted, fontSize = 9.sp)
            Button({ openUrl(context, video.videoUrl) }, Modifier.fillMaxWidth().padding(top = 6.dp)) { HomeDiscoveryV2120OpenYoutubeButton() }
        } else Text("No matching full workout found.", color = v210Muted, fontSize = 9.sp)
        if (video.searchUrl.isNotBlank()) OutlinedButton({ openUrl(context, video.searchUrl) }, Modifier.fillMaxWidth().padding(top = 4.dp)) { HomeDiscoveryV2120OpenNewestButton() }
    }
}

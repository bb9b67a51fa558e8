package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CompactStartWorkoutButtonV214(
    run: WorkoutRun,
    lang: Language,
    onStart: () -> Unit
) {
    Button(
        onClick = onStart,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 9.dp, vertical = 2.dp)
            .height(44.dp)
    ) {
        Icon(
            Icons.Default.PlayArrow,
            null,
            Modifier.size(20.dp)
        )
        // The leading space keeps the label off the icon.
        Text(
            " ${T.s(lang, "start_session").uppercase()}",
            fontWeight = FontWeight.Bold
        )
    }
}

// Hidden once the rest timer has run out, unless it is paused.
@Composable
fun CompactRestBarV214(
    run: WorkoutRun,
    nowMs: Long,
    lang: Language,
    accent: Color,
    onPersist: () -> Unit,
    onAlarm: () -> Unit
) {
    val sec = run.restRemainingSeconds(nowMs)

    // sec is worked out from nowMs on each composition, so the bar only disappears when the caller
    // recomposes with a newer time.
    if (sec <= 0 && !run.restPaused) return

    Surface(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        shape = RoundedCornerShape(10.dp),
        color = accent.copy(alpha = 0.13f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 46.dp)
                .padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Timer,
                null,
                Modifier.size(19.dp),
                tint = accent
            )

            // Only the last five characters of secClock's text are shown, so a longer result loses
            // its leading characters. The weight makes the clock take the spare width and pushes
            // the buttons to the right edge.
            Text(
                " ${secClock(sec).takeLast(5)}",
                modifier = Modifier.weight(1f),
                color = accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black
            )

            // Each button changes the run first, then calls onAlarm and onPersist, so both see the
            // updated rest state.
            IconButton(
                onClick = {
                    if (run.restPaused) run.resumeRest() else run.pauseRest()
                    onAlarm()
                    onPersist()
                },
                modifier = Modifier.size(38.dp)
            ) {
                // The icon shows the action a tap will take: play while paused, pause while
                // running.
                Icon(
                    if (run.restPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                    null,
                    modifier = Modifier.size(21.dp)
                )
            }

            TextButton(
                onClick = {
                    run.adjustRest(15)
                    onAlarm()
                    onPersist()
                },
                contentPadding = PaddingValues(horizontal = 5.dp)
            ) {
                Text(
                    "+15s",
                    fontWeight = FontWeight.Bold
                )
            }

            IconButton(
                onClick = {
                    run.skipRest()
                    onAlarm()
                    onPersist()
                },
                modifier = Modifier.size(38.dp)
            ) {
                // This icon has a description because nothing else labels the button. The other
                // icons sit beside text and pass null.
                Icon(
                    Icons.Default.SkipNext,
                    T.s(lang, "skip_rest"),
                    modifier = Modifier.size(21.dp),
                    tint = Color.White
                )
            }
        }
    }
}

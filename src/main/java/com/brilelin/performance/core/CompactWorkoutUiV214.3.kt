package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The header reads time only from now, so the clock changes only when the caller passes a new
 * value.
 */
@Composable
fun CompactWorkoutHeaderV214(
    run: WorkoutRun,
    lang: Language,
    color: Color,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    editMode: Boolean,
    now: Long
) {
    var showNotes by remember { mutableStateOf(false) }
    if (showNotes) {
        AlertDialog(
            onDismissRequest = { showNotes = false },
            confirmButton = { TextButton(onClick = { showNotes = false }) { Text(T.s(lang, "close")) } },
            title = { Text(cleanWorkoutTitleV214(run.plan.title)) },
            text = { Text(run.plan.notes) }
        )
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, modifier = Modifier.size(42.dp)) { Icon(Icons.Default.ArrowBack, contentDescription = T.s(lang, "back")) }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A non-filling weight lets a long title shrink to one line so the notes button
                // stays visible, without pushing that button to the far edge.
                Text(cleanWorkoutTitleV214(run.plan.title), modifier = Modifier.weight(1f, fill = false), fontSize = 17.sp, fontWeight = FontWeight.Black, maxLines = 1)
                // The notes button only appears when notes hold more than whitespace, so the
                // dialog never opens empty.
                if (run.plan.notes.isNotBlank()) IconButton(onClick = { showNotes = true }, modifier = Modifier.size(36.dp)) { Icon(Icons.Default.Info, contentDescription = T.s(lang, "workout_notes"), modifier = Modifier.size(19.dp)) }
            }
            // A startedAt of 0 means the session has not begun, so no clock is shown. Otherwise
            // the label tells running from paused, and both show durationSeconds at the given now.
            val status = if (run.startedAt == 0L) T.s(lang, "start_session").uppercase() else if (run.running) "${T.s(lang, "workout_timer").uppercase()} ${secClock(run.durationSeconds(now))}" else "${T.s(lang, "pause").uppercase()} ${secClock(run.durationSeconds(now))}"
            Text(status, color = color, fontSize = 10.sp, fontWeight = FontWeight.Black)
        }
        // The icon changes to Done in edit mode, but its content description stays "edit".
        IconButton(onClick = onEdit, modifier = Modifier.size(42.dp)) { Icon(if (editMode) Icons.Default.Done else Icons.Default.Edit, contentDescription = T.s(lang, "edit")) }
    }
}

/*
 * Builds a workout plan from a free-text request and shows the result. The prompt, the latest
 * plan, a busy flag, an error message and the tools switch are held in remembered state. Pressing
 * the build button launches a coroutine that calls generateWorkoutPlan with the prompt and the
 * switch value, then stores either the returned plan or an error text. Once a plan exists, its
 * summary and exercise list are drawn, and the bottom button hands that plan to onUse. onBack is
 * wired only to the back arrow.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun AiWorkoutBuilderV219(
    backend: JohnixBackend,
    lang: Language,
    accent: Color,
    onBack: () -> Unit,
    onUse: (WorkoutPlan) -> Unit,
) {
    // The scope belongs to this composable, so a request that is still running is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    var prompt by remember { mutableStateOf("") }
    var plan by remember { mutableStateOf<WorkoutPlan?>(null) }
    var busy by remember { mutableStateOf(false) }
    // An empty string means there is no error. The red message under the button appears only when
    // this is non-blank.
    var error by remember { mutableStateOf("") }
    // Starts switched on and is passed unchanged as the second argument of generateWorkoutPlan.
    var useTools by remember { mutableStateOf(true) }

    Column(Modifier.fillMaxSize().imePadding().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Column(Modifier.weight(1f)) {
                Text("AI WORKOUT BUILDER", fontSize = 23.sp, fontWeight = FontWeight.Black)
                Text("Tell JOHNIX what you want — and what you don't want.", color = v210Muted, fontSize = 10.sp)
            }
        }
        OutlinedTextField(
            value = prompt,
            onValueChange = { prompt = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("WORKOUT TYPE, EQUIPMENT, MUSCLES, EXCLUDE EXERCISES") },
            placeholder = { Text("Examples: upper/lower, jumps + prowler, no barbell bench, grip + abs, kettlebell only") },
            maxLines = 8,
            minLines = 4,
        )
        Text("You can specify muscles, exercises, exclusions, time, equipment, supersets/monster sets, conditioning, abs, grip, baseball work and recovery needs.", modifier = Modifier.padding(top = 6.dp), color = v210Muted, fontSize = 9.sp)
        Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = useTools, onCheckedChange = { useTools = it })
            Spacer(Modifier.width(7.dp))
            Column {
                Text("USE TOOLS / PLUGINS", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("Let JOHNIX use connected data tools and live research when useful.", color = v210Muted, fontSize = 8.sp)
            }
        }
        // The button is enabled only while no build is running and the trimmed prompt has at least
        // three characters. For example, "  ab " trims to two characters and stays disabled, while
        // "abs" enables it. Disabling it while busy also blocks a second launch on top of a
        // running one.
        Button(
            onClick = {
                scope.launch {
                    // Clearing the error first removes a stale failure message during the new
                    // attempt. The previous plan stays on screen until a success replaces it.
                    busy = true; error = ""
                    // Only a success replaces plan. A failure leaves the old plan in place and
                    // sets error, falling back to the fixed text when the exception has no
                    // message.
                    backend.generateWorkoutPlan(prompt, useTools)
                        .onSuccess { plan = it }
                        .onFailure { error = it.message ?: "Could not build that workout. Try again." }
                    // Runs after either branch, which re-enables the button and restores its icon
                    // and label.
                    busy = false
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !busy && prompt.trim().length >= 3,
        ) {
            if (busy) CircularProgressIndicator(Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp) else Icon(Icons.Default.Add, null)
            Spacer(Modifier.width(6.dp))
            // Busy takes priority, then the label depends on whether any plan has been built yet,
            // so a second press reads as a rebuild.
            Text(if (busy) "BUILDING..." else if (plan == null) "BUILD WORKOUT" else "REBUILD WORKOUT", fontWeight = FontWeight.Black)
        }
        if (error.isNotBlank()) Text(error, modifier = Modifier.padding(top = 6.dp), color = Color(0xFFFF7777), fontSize = 11.sp)

        // When plan is null, the elvis branch adds a weighted spacer instead, so the column layout
        // still fills the screen height.
        plan?.let { p ->
            Spacer(Modifier.height(8.dp))
            Surface(shape = MaterialTheme.shapes.medium, color = accent.copy(alpha = 0.12f)) {
                Column(Modifier.fillMaxWidth().padding(10.dp)) {
                    Text(p.title, fontSize = 17.sp, fontWeight = FontWeight.Black)
                    if (p.focus.isNotBlank()) Text(p.focus, color = accent, fontSize = 10.sp)
                    if (p.notes.isNotBlank()) Text(p.notes, modifier = Modifier.padding(top = 3.dp), color = v210Muted, fontSize = 9.sp)
                }
            }
            // weight(1f) gives the list the space between the summary card and the use button.
            // This keeps the button pinned at the bottom while the exercises scroll.
            LazyColumn(Modifier.weight(1f).padding(top = 7.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                items(p.exercises) { ex ->
                    Surface(shape = MaterialTheme.shapes.medium, color = Color.White.copy(alpha = 0.04f)) {
                        Column(Modifier.padding(8.dp)) {
                            Text(ex.name, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                            // Sets, reps and rest always appear, and rest gets an S appended, so a
                            // rest of 90 reads "REST 90S". Every field below is shown only when it
                            // is non-blank.
                            Text("SETS ${ex.sets} • REPS ${ex.reps} • REST ${ex.rest}S", color = accent, fontSize = 8.sp)
                            if (ex.warmupPct.isNotBlank()) Text("WARM-UP ${ex.warmupPct}", color = accent, fontSize = 8.sp)
                            if (ex.tempo.isNotBlank()) Text("TEMPO ${ex.tempo}", color = v210Muted, fontSize = 8.sp)
                            if (ex.intensity.isNotBlank()) Text("INTENSITY ${ex.intensity}", color = v210Muted, fontSize = 8.sp)
                            if (ex.maxWorkingPct.isNotBlank()) Text("M-WORK ${ex.maxWorkingPct}", color = v210Muted, fontSize = 8.sp)
                            if (ex.tips.isNotBlank()) Text(ex.tips, color = accent, fontSize = 8.sp)
                            if (ex.coaching.isNotBlank()) Text(ex.coaching, color = v210Muted, fontSize = 8.sp)
                            if (ex.safetyNotes.isNotBlank()) Text(ex.safetyNotes, color = Color(0xFFFBBF24), fontSize = 8.sp)
                            // The lane tag is upper-cased for display, so "power" becomes "LANE
                            // POWER".
                            if (ex.laneTag.isNotBlank()) Text("LANE ${ex.laneTag.uppercase()}", color = Color(0xFF67E8F9), fontSize = 7.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            // Passes p, the plan currently displayed, so a rebuilt plan replaces the earlier one
            // as the value handed on.
            Button(onClick = { onUse(p) }, modifier = Modifier.fillMaxWidth().height(50.dp)) {
                Icon(Icons.Default.PlayArrow, null)
                Spacer(Modifier.width(7.dp))
                Text("USE THIS WORKOUT", fontWeight = FontWeight.Black)
            }
        } ?: Spacer(Modifier.weight(1f))
    }
}

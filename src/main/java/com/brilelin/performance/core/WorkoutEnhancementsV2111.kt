@file:OptIn(ExperimentalMaterial3Api::class)

/*
 * Holds the same info icon, red remove-exercise row and BACK label as composable lambdas on a
 * singleton, so callers can pass them straight into slot parameters without declaring their own
 * functions.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

object WorkoutEnhancementsV2111 {
    /**
     * Each getter returns a newly built lambda on every read rather than a stored instance.
     */
    val infoIcon: @Composable () -> Unit get() = {
        Icon(Icons.Default.Info, contentDescription = null)
    }

    /**
     * The RowScope receiver means this lambda can only run inside a Row or a slot that provides
     * one.
     */
    val removeExercise: @Composable RowScope.() -> Unit get() = {
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color(0xFFFF7777))
        Text(" REMOVE EXERCISE", color = Color(0xFFFF7777))
    }

    val backText: @Composable RowScope.() -> Unit get() = {
        Text("BACK")
    }
}

private val BodyMapMusclesV2111 = listOf("Chest","Shoulders","Biceps","Abs","Quads","Calves","Upper traps","Rear delts","Lats","Glutes","Hamstrings")

@Composable
fun BodyMapPickerV2111(accent: Color, selectedMuscle: String?, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = v210Panel) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("BODY MAP", fontWeight = FontWeight.Black, fontSize = 23.sp)
            Text("Tap a muscle to filter the exercise library", color = v210Muted, fontSize = 11.sp)
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
                Text("FRONT", color = v210Muted, fontWeight = FontWeight.Bold)
                Text("BACK", color = v210Muted, fontWeight = FontWeight.Bold)
            }
            Canvas(Modifier.fillMaxWidth().height(330.dp).pointerInput(Unit) {
                // Left half is the front figure, right half the back figure; pick the muscle band under the tap.
                detectTapGestures { tap ->
                    val w = size.width.toFloat()
                    val h = size.height.toFloat()
                    // Must stay equal to the zone unit in the drawing block (0.16 of width), or
                    // tap bands and highlighted zones drift apart.
                    val u = w * 0.16f
                    // A tap exactly on the midline counts as the back figure.
                    val front = tap.x < w / 2f
                    // dx is the horizontal distance from the tapped figure's centre line, which
                    // sits at w*0.25 for the front and w*0.75 for the back. Past half a unit
                    // (u*0.5 = w*0.08) the tap counts as the outer muscle. For example, with w=400
                    // the threshold is 32; a front tap at x=150 has dx=50 and gives Shoulders when
                    // y < 0.30.
                    val dx = abs(tap.x - if (front) w * 0.25f else w * 0.75f)
                    // y is a fraction of canvas height, so the bands line up with the h-fractions
                    // used for drawing.
                    val y = tap.y / h
                    // Bands are tested top to bottom and the first match wins, so the thresholds
                    // must stay ascending. Every tap maps to some muscle, even a tap outside the
                    // figure, so onSelect is always called.
                    val muscle = if (front) when {
                        y < 0.30f -> if (dx > u * 0.5f) "Shoulders" else "Chest"
                        y < 0.50f -> if (dx > u * 0.5f) "Biceps" else "Abs"
                        y < 0.78f -> "Quads"
                        else -> "Calves"
                    } else when {
                        y < 0.28f -> if (dx > u * 0.5f) "Rear delts" else "Upper traps"
                        y < 0.47f -> "Lats"
                        y < 0.62f -> "Glutes"
                        y < 0.78f -> "Hamstrings"
                        else -> "Calves"
                    }
                    onSelect(muscle)
                }
            }) {
                val w = size.width
                val h = size.height
                val centres = listOf(w * 0.25f, w * 0.75f)
                val u = w * 0.16f
                // Outlines are drawn first so the zones paint over them. Zones are painted in call
                // order.
                centres.forEach { cx -> drawBodyOutline(cx) }
                // Zone placement here and the tap bands above are separate tables. Moving or
                // resizing a zone does not change which taps select it.
                drawMuscleZone(selectedMuscle, accent, "Chest", Offset(centres[0], h * 0.25f), Size(u, h * 0.09f))
                drawMuscleZone(selectedMuscle, accent, "Abs", Offset(centres[0], h * 0.39f), Size(u * 0.62f, h * 0.15f))
                drawMuscleZone(selectedMuscle, accent, "Shoulders", Offset(centres[0] - u * 0.70f, h * 0.22f), Size(u * 0.32f, h * 0.07f))
                drawMuscleZone(selectedMuscle, accent, "Shoulders", Offset(centres[0] + u * 0.70f, h * 0.22f), Size(u * 0.32f, h * 0.07f))
                drawMuscleZone(selectedMuscle, accent, "Biceps", Offset(centres[0] - u * 0.90f, h * 0.36f), Size(u * 0.25f, h * 0.13f))
                drawMuscleZone(selectedMuscle, accent, "Biceps", Offset(centres[0] + u * 0.90f, h * 0.36f), Size(u * 0.25f, h * 0.13f))
                drawMuscleZone(selectedMuscle, accent, "Quads", Offset(centres[0] - u * 0.22f, h * 0.67f), Size(u * 0.38f, h * 0.22f))
                drawMuscleZone(selectedMuscle, accent, "Quads", Offset(centres[0] + u * 0.22f, h * 0.67f), Size(u * 0.38f, h * 0.22f))
                drawMuscleZone(selectedMuscle, accent, "Calves", Offset(centres[0] - u * 0.23f, h * 0.86f), Size(u * 0.25f, h * 0.12f))
                drawMuscleZone(selectedMuscle, accent, "Calves", Offset(centres[0] + u * 0.23f, h * 0.86f), Size(u * 0.25f, h * 0.12f))
                drawMuscleZone(selectedMuscle, accent, "Upper traps", Offset(centres[1], h * 0.20f), Size(u * 0.70f, h * 0.08f))
                drawMuscleZone(selectedMuscle, accent, "Rear delts", Offset(centres[1] - u * 0.66f, h * 0.24f), Size(u * 0.28f, h * 0.07f))
                drawMuscleZone(selectedMuscle, accent, "Rear delts", Offset(centres[1] + u * 0.66f, h * 0.24f), Size(u * 0.28f, h * 0.07f))
                drawMuscleZone(selectedMuscle, accent, "Lats", Offset(centres[1], h * 0.36f), Size(u * 0.95f, h * 0.18f))
                drawMuscleZone(selectedMuscle, accent, "Glutes", Offset(centres[1], h * 0.55f), Size(u * 0.82f, h * 0.12f))
                drawMuscleZone(selectedMuscle, accent, "Hamstrings", Offset(centres[1] - u * 0.22f, h * 0.70f), Size(u * 0.38f, h * 0.19f))
                drawMuscleZone(selectedMuscle, accent, "Hamstrings", Offset(centres[1] + u * 0.22f, h * 0.70f), Size(u * 0.38f, h * 0.19f))
                drawMuscleZone(selectedMuscle, accent, "Calves", Offset(centres[1] - u * 0.23f, h * 0.86f), Size(u * 0.25f, h * 0.12f))
                drawMuscleZone(selectedMuscle, accent, "Calves", Offset(centres[1] + u * 0.23f, h * 0.86f), Size(u * 0.25f, h * 0.12f))
            }
            // The selected name is lowercased so it reads naturally inside the sentence.
            if (selectedMuscle != null) Surface(shape = RoundedCornerShape(12.dp), color = accent.copy(alpha = 0.14f)) { Text("Showing ${selectedMuscle.lowercase()} exercises", modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp), color = accent, fontWeight = FontWeight.Bold, fontSize = 12.sp) }
            Row(Modifier.fillMaxWidth().padding(top = 10.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Tapping the already selected chip calls onSelect with the same name again. This
                // sheet has no deselect action.
                BodyMapMusclesV2111.forEach { m -> FilterChip(selected = selectedMuscle == m, onClick = { onSelect(m) }, label = { Text(m, fontSize = 11.sp) }) }
            }
            TextButton(onClick = onDismiss, modifier = Modifier.padding(top = 5.dp)) { Text("CLOSE") }
        }
    }
}

// Stick-figure outline centred horizontally on cx.
private fun DrawScope.drawBodyOutline(cx: Float) {
    // The outline uses its own unit (0.18 of width), not the zone unit. Changing it moves the
    // figure but not the zones or the tap bands.
    val u = size.width * 0.18f
    val y = size.height * 0.05f
    val stroke = Color.White.copy(alpha = 0.36f)
    drawCircle(stroke, radius = u * 0.24f, center = Offset(cx, y + u * 0.28f), style = Stroke(width = 3f))
    drawRoundRect(stroke, topLeft = Offset(cx - u * 0.32f, y + u * 0.60f), size = Size(u * 0.64f, size.height * 0.35f), cornerRadius = CornerRadius(18f, 18f), style = Stroke(width = 3f))
    drawLine(stroke, Offset(cx - u * 0.32f, y + u * 0.72f), Offset(cx - u * 0.62f, size.height * 0.54f), strokeWidth = 8f)
    drawLine(stroke, Offset(cx + u * 0.32f, y + u * 0.72f), Offset(cx + u * 0.62f, size.height * 0.54f), strokeWidth = 8f)
    drawLine(stroke, Offset(cx - u * 0.18f, size.height * 0.45f), Offset(cx - u * 0.23f, size.height * 0.91f), strokeWidth = 11f)
    drawLine(stroke, Offset(cx + u * 0.18f, size.height * 0.45f), Offset(cx + u * 0.23f, size.height * 0.91f), strokeWidth = 11f)
}

// Filled zone centred on center; highlighted when it is the selected muscle.
private fun DrawScope.drawMuscleZone(selected: String?, accent: Color, name: String, center: Offset, zone: Size) {
    // This is an exact, case-sensitive match, so names must equal the BodyMapMusclesV2111 entries.
    // With a null selection nothing is highlighted.
    val active = selected == name
    drawRoundRect(
        color = if (active) accent.copy(alpha = 0.88f) else accent.copy(alpha = 0.18f),
        topLeft = Offset(center.x - zone.width / 2f, center.y - zone.height / 2f),
        size = zone,
        cornerRadius = CornerRadius(16f, 16f)
    )
}

@Composable
fun ExerciseActionSheetV2111(
    exercise: ExerciseRun,
    index: Int,
    totalExercises: Int,
    candidates: List<Pair<Int, String>>,
    accent: Color,
    onDismiss: () -> Unit,
    onInfo: () -> Unit,
    onSubstitute: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit,
    onUnlink: () -> Unit,
    onLink: (Int, String) -> Unit,
    onNoteChanged: (String) -> Unit
) {
    var linkMode by remember { mutableStateOf(false) }
    // A blank groupType becomes "superset". This state is not keyed, so it keeps its value while
    // the sheet stays composed.
    var groupType by remember { mutableStateOf(exercise.exercise.groupType.ifBlank { "superset" }) }
    // Keyed on exerciseId so a different exercise starts with its own note text. The cursor starts
    // at the end of the existing text.
    var note by remember(exercise.exercise.exerciseId) { mutableStateOf(TextFieldValue(exercise.note, TextRange(exercise.note.length))) }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = v210Panel) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(bottom = 22.dp)) {
            Text(exercise.exercise.name, fontWeight = FontWeight.Black, fontSize = 22.sp)
            // Blank fields are dropped so no stray separator appears. If both are blank, the meta
            // line is omitted.
            val meta = listOf(exercise.exercise.primaryMuscle, exercise.exercise.equipment).filter { it.isNotBlank() }.joinToString(" • ")
            if (meta.isNotBlank()) Text(meta, color = v210Muted, fontSize = 11.sp)
            if (linkMode) {
                Text("LINK / GROUP", color = accent, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 12.dp))
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    listOf("superset" to "SUPERSET", "monster" to "MONSTER", "circuit" to "CIRCUIT").forEach { (value, label) -> FilterChip(selected = groupType == value, onClick = { groupType = value }, label = { Text(label, fontSize = 10.sp) }) }
                }
                Text("Choose another exercise", color = v210Muted, fontSize = 10.sp)
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 330.dp)) {
                    // Keys are the candidate indices, and LazyColumn requires unique keys, so
                    // candidates must not repeat an index. onLink gets the group type chosen at
                    // the moment of the tap.
                    items(candidates, key = { it.first }) { (candidateIndex, candidateName) ->
                        ListItem(headlineContent = { Text(candidateName, maxLines = 2) }, leadingContent = { Icon(Icons.Rounded.Link, null, tint = accent) }, modifier = Modifier.clickable { onLink(candidateIndex, groupType); onDismiss() })
                    }
                }
                TextButton(onClick = { linkMode = false }) { Text("CANCEL") }
            } else {
                Spacer(Modifier.height(8.dp))
                ListItem(
                    headlineContent = { Text(if (exercise.exercise.groupId.isNotBlank()) "Unlink / ungroup exercise" else "Link / group exercise") },
                    leadingContent = { Icon(Icons.Rounded.Link, null, tint = accent) },
                    modifier = Modifier.clickable {
                        // A grouped exercise is unlinked at once and the sheet closes. An
                        // ungrouped one switches the sheet into link mode instead.
                        if (exercise.exercise.groupId.isNotBlank()) { onUnlink(); onDismiss() } else linkMode = true
                    }
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                    // Move up is disabled at index 0 and move down at the last index. With
                    // totalExercises 1, both are disabled.
                    OutlinedButton(onMoveUp, Modifier.weight(1f), enabled = index > 0) { Text("Move up") }
                    OutlinedButton(onMoveDown, Modifier.weight(1f), enabled = index < totalExercises - 1) { Text("Move down") }
                }
                ListItem(headlineContent = { Text("Replace / substitute exercise") }, leadingContent = { Icon(Icons.Rounded.SwapHoriz, null, tint = accent) }, modifier = Modifier.clickable { onSubstitute(); onDismiss() })
                ListItem(headlineContent = { Text("Movement info / technique & real images") }, leadingContent = { Icon(Icons.Rounded.Info, null, tint = accent) }, modifier = Modifier.clickable { onInfo(); onDismiss() })
                // The note is reported on every keystroke. There is no separate save step for it.
                OutlinedTextField(note, { note = it; onNoteChanged(it.text) }, Modifier.fillMaxWidth().padding(top = 4.dp), label = { Text("Exercise note / cue") }, maxLines = 4, minLines = 2)
                TextButton(onClick = { onRemove(); onDismiss() }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) { Text("REMOVE EXERCISE", color = v210Danger) }
            }
        }
    }
}

/**
 * Builds generic text from substring matches on the lowercased equipment and movement category.
 * The first matching branch wins. A category containing both "press" and "extension" gets the
 * press text, and equipment naming both barbell and dumbbell gets the barbell setup.
 */
fun fallbackHowToV2111(exercise: ExerciseInfo): String {
    val equipment = exercise.equipment.lowercase()
    val movement = exercise.movementCategory.lowercase()
    val setup = when {
        "barbell" in equipment -> "Set the bar and your body so the load is balanced before the first rep."
        "dumbbell" in equipment -> "Choose controllable dumbbells and establish a stable starting position."
        "cable" in equipment -> "Set the cable height and attachment so the line of pull matches the movement."
        "machine" in equipment -> "Adjust the seat/pads so the machine joint lines up with your working joint."
        else -> "Start in a stable position with the target area braced and the full movement path clear."
    }
    val execution = when {
        "press" in movement -> "Lower under control, keep the working joints stacked, then press smoothly through the intended range."
        "fly" in movement -> "Keep a soft elbow bend, open under control, then bring the arms together by squeezing the chest."
        "vertical pull" in movement -> "Set the shoulders down, pull the elbows toward your sides, pause, then return under control."
        "row" in movement -> "Brace your torso and pull the elbow back without shrugging; squeeze the upper back before returning."
        "squat" in movement -> "Brace, sit between the hips and knees, keep the feet planted, then drive back up without losing position."
        "hinge" in movement -> "Brace, push the hips back with a neutral spine, feel tension through the posterior chain, then extend the hips."
        "lunge" in movement -> "Step into a stable split stance, lower with control, keep the knee tracking over the foot, then drive through the floor."
        "curl" in movement -> "Keep the upper arm controlled, curl without swinging, squeeze at the top, then lower slowly."
        "extension" in movement -> "Keep the upper arm stable, extend the elbow fully without throwing the weight, then return under control."
        "raise" in movement -> "Move the arm through the intended plane with minimal momentum and stop before the shoulder position breaks down."
        "core" in movement || "rotation" in movement -> "Brace before moving, control the trunk position, and create motion only where the exercise intends."
        "carry" in movement -> "Stand tall, brace hard, keep the load controlled and walk with short, stable steps."
        "power" in movement -> "Use an athletic setup, move explosively with crisp technique, and stop the set when speed or control drops."
        "conditioning" in movement -> "Use a sustainable posture and rhythm; increase output without sacrificing mechanics."
        "mobility" in movement || "rehab" in movement -> "Move slowly through a comfortable range and prioritize control over load or intensity."
        else -> "Perform the movement through a controlled, pain-free range while keeping the target muscles under tension."
    }
    // The sections come in a fixed order. Only SETUP and EXECUTION vary with the exercise.
    return "SETUP\n$setup\n\nEXECUTION\n$execution\n\nBREATHING\nBrace before the effort, exhale through the hard part, and reset your breath without losing position.\n\nCOMMON MISTAKES\nAvoid momentum, uncontrolled range, and adding load when technique starts to break down."
}

@Composable
fun PostWorkoutReviewV2111(
    run: WorkoutRun,
    accent: Color,
    units: String,
    onPersist: () -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit
) {
    // All review state is keyed on run, so passing a different run reinitialises every field.
    var note by remember(run) { mutableStateOf(TextFieldValue(run.sessionNote, TextRange(run.sessionNote.length))) }
    // RPE defaults to 7 when unset. Stored values are clamped into the slider range 1..10.
    var rpe by remember(run) { mutableFloatStateOf((run.sessionRpe ?: 7.0).toFloat().coerceIn(1f, 10f)) }
    var feeling by remember(run) { mutableStateOf(run.sessionFeeling.ifBlank { "Good" }) }
    // Energy is clamped to 1..5, while soreness and pain are clamped to 0..5, matching the rating
    // rows below. Clamped values are shown but only written back on edit or save.
    var energy by remember(run) { mutableIntStateOf(run.sessionEnergy.coerceIn(1, 5)) }
    var soreness by remember(run) { mutableIntStateOf(run.sessionSoreness.coerceIn(0, 5)) }
    var pain by remember(run) { mutableIntStateOf(run.sessionPain.coerceIn(0, 5)) }
    val volume = formatWeight(run.totalVolume(), units)
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = v210Panel) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 28.dp)) {
            Text("WORKOUT COMPLETE", fontWeight = FontWeight.Black, fontSize = 25.sp)
            Text("${secClock(run.durationSeconds())} • Volume $volume ${weightUnit(units)}", color = accent, fontWeight = FontWeight.Bold)
            Text("How did the session feel?", fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 14.dp))
            Row(Modifier.fillMaxWidth().padding(top = 5.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                // Each change is written straight into run and persisted. Closing through discard
                // does not revert edits made here or in the controls below.
                listOf("Great","Good","Okay","Tough","Bad").forEach { option -> FilterChip(selected = feeling == option, onClick = { feeling = option; run.sessionFeeling = option; onPersist() }, label = { Text(option, fontSize = 10.sp) }) }
            }
            Text("Session RPE: ${rpe.toInt()} / 10", fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
            // steps = 8 gives 10 stops, the whole numbers 1 through 10. The label above truncates
            // with toInt.
            Slider(rpe, { rpe = it; run.sessionRpe = it.toDouble(); onPersist() }, valueRange = 1f..10f, steps = 8)
            RatingRowV2111("Energy", energy, 1, 5, accent) { energy = it; run.sessionEnergy = it; onPersist() }
            RatingRowV2111("Soreness", soreness, 0, 5, accent) { soreness = it; run.sessionSoreness = it; onPersist() }
            RatingRowV2111("Pain / discomfort", pain, 0, 5, accent) { pain = it; run.sessionPain = it; onPersist() }
            OutlinedTextField(note, { note = it; run.sessionNote = it.text; onPersist() }, Modifier.fillMaxWidth().padding(top = 10.dp), label = { Text("Session note") }, maxLines = 6, minLines = 3)
            // Save writes every local value again, including untouched defaults. An unset RPE
            // becomes 7.0 and a blank feeling becomes "Good".
            Button(onClick = { run.sessionRpe = rpe.toDouble(); run.sessionFeeling = feeling; run.sessionEnergy = energy; run.sessionSoreness = soreness; run.sessionPain = pain; onPersist(); onSave() }, modifier = Modifier.fillMaxWidth().height(52.dp).padding(top = 10.dp)) { Text("SAVE WORKOUT") }
            // Only dismisses. Values already persisted by the controls above stay in run.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("DISCARD / CLOSE") }
        }
    }
}

@Composable
private fun RatingRowV2111(label: String, value: Int, from: Int, to: Int, accent: Color, onChange: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(bottom = 7.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(130.dp), fontWeight = FontWeight.Bold, fontSize = 11.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // The range is inclusive: 1..5 gives five boxes and 0..5 gives six.
            for (n in from..to) {
                val selected = n == value
                Surface(modifier = Modifier.size(34.dp).clickable { onChange(n) }, shape = RoundedCornerShape(9.dp), color = if (selected) accent else v210Panel2) { Box(contentAlignment = Alignment.Center) { Text(n.toString(), color = if (selected) Color.Black else Color.White, fontWeight = FontWeight.Black) } }
            }
        }
    }
}

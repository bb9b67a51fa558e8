/*
 * Draws one editable row of the plan builder. Whether the row is tinted and shows its edit fields
 * depends on `checked`, which the caller owns. The tick box reports through onSelect or
 * onDeselect, and a tap on the text reports through onToggle. Field edits never change `exercise`:
 * each accepted value is sent to onChange as a copy, and the caller decides whether to store it.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * One row of the builder's list: tick box, thumbnail, name, scheme and group badge, and a remove
 * button. A ticked row also shows its sets, target reps and rest fields; edits go to onChange.
 */
@Composable
fun BuilderExerciseV210(
    exercise: PlanExercise,
    media: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    onSelect: () -> Unit,
    onDeselect: () -> Unit,
    onToggle: () -> Unit,
    onRemove: () -> Unit,
    checked: Boolean,
    onChange: (PlanExercise) -> Unit
) {
    // A ticked row is tinted with the accent at 14% alpha; an unticked row uses the shared panel
    // color.
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = if (checked) accent.copy(alpha = .14f) else v210Panel)
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The box's requested value picks select or deselect, so the result matches what the
            // box shows; it does not call onToggle.
            Checkbox(checked, { if (it) onSelect() else onDeselect() }, colors = CheckboxDefaults.colors(checkedColor = accent))
            ExerciseThumbnailV214(exercise, media, accent, 40.dp)
            Spacer(Modifier.width(7.dp))
            // weight(1f) gives the text the space between the thumbnail and the remove button, and
            // tapping it calls onToggle.
            Column(Modifier.weight(1f).clickable(onClick = onToggle)) {
                Text(exercise.name, fontWeight = FontWeight.Bold, fontSize = 13.sp, maxLines = 1)
                // Example: 3 sets of "8-10" with 90 s rest reads "3 × 8-10 • 90s".
                Text("${exercise.sets} × ${exercise.reps} • ${exercise.rest}s", color = v210Muted, fontSize = 10.sp)
                // The badge needs both a group id and a group type; if either is blank, no badge
                // is shown.
                if (exercise.groupId.isNotBlank() && exercise.groupType.isNotBlank()) {
                    // Known types are matched after trimming and lower-casing, so " Superset "
                    // still gets the translated text. Other types keep their spelling with
                    // underscores turned into spaces, so "giant_set" shows as "GIANT SET".
                    val label = when (exercise.groupType.trim().lowercase(Locale.ROOT)) {
                        "superset" -> T.s(lang, "superset")
                        "monster" -> T.s(lang, "monster_set")
                        else -> exercise.groupType.replace('_', ' ')
                    }
                    Text(label.uppercase(Locale.ROOT), color = accent, fontSize = 9.sp, fontWeight = FontWeight.Black)
                }
            }
            // The content description is the translated remove text.
            IconButton(onRemove, Modifier.size(36.dp)) { Icon(Icons.Default.Close, T.s(lang, "remove")) }
        }
        if (checked) {
            // The text states restart from the exercise whenever it changes (a step or a move).
            var sets by remember(exercise) { mutableStateOf(exercise.sets.toString()) }
            // Reps stay free text, so values such as ranges can be typed.
            var reps by remember(exercise) { mutableStateOf(exercise.reps) }
            var rest by remember(exercise) { mutableStateOf(exercise.rest.toString()) }
            Row(Modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp, bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Non-digits are dropped and only two digits are kept, so typing "1a25" shows
                // "12". An empty field or 0 updates only the display and sends nothing, so the
                // plan keeps the last valid count.
                OutlinedTextField(
                    sets,
                    { v -> sets = v.filter(Char::isDigit).take(2); sets.toIntOrNull()?.takeIf { it > 0 }?.let { onChange(exercise.copy(sets = it)) } },
                    Modifier.weight(1f),
                    label = { Text(T.s(lang, "sets"), fontSize = 10.sp) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                // A blank reps field is shown but not sent. Any other text is sent unchanged.
                OutlinedTextField(
                    reps,
                    { v -> reps = v; if (v.isNotBlank()) onChange(exercise.copy(reps = v)) },
                    Modifier.weight(1.3f),
                    label = { Text(T.s(lang, "target_reps"), fontSize = 10.sp) },
                    singleLine = true
                )
                // Up to three digits are kept, so rest ranges from 0 to 999 s. Unlike sets, 0 is
                // sent; an empty field is not.
                OutlinedTextField(
                    rest,
                    { v -> rest = v.filter(Char::isDigit).take(3); rest.toIntOrNull()?.let { onChange(exercise.copy(rest = it)) } },
                    Modifier.weight(1.3f),
                    label = { Text(T.s(lang, "rest_seconds"), fontSize = 10.sp) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            }
        }
    }
}

/*
 * Renders one workout plan as a collapsible card inside a column: a tappable header, an optional
 * per-exercise list, and a row of action buttons. The caller owns all state, passed in as
 * MutableState holders: `expanded` decides whether the list is shown, while `notePlan` and
 * `assign` receive this plan when their buttons are pressed, handing it back to the caller.
 * Editing and starting go through the `onEdit` and `onStart` callbacks instead. Trainer mode adds
 * Edit and Assign beside Start. Small private composables supply each button's icon and localized
 * label.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StickyNote2
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Must be called from a ColumnScope. Every toggle writes straight into the shared `expanded`
 * state, so the caller's holder is the only source of truth for the collapsed or open state.
 */
@Composable
internal fun ColumnScope.WorkoutPlanCard(
    plan: WorkoutPlan,
    expanded: MutableState<Boolean>,
    accent: Color,
    notePlan: MutableState<WorkoutPlan?>,
    lang: Language,
    media: ExerciseMediaRepository,
    mode: AppMode,
    onEdit: (WorkoutPlan) -> Unit,
    onStart: (WorkoutPlan) -> Unit,
    assign: MutableState<WorkoutPlan?>
) {
    Column(Modifier.padding(horizontal = 9.dp, vertical = 7.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The whole text block is weighted to take the space left by the chevron and is
            // clickable, so tapping anywhere on the title area flips `expanded`, the same as the
            // chevron button.
            Column(
                Modifier
                    .weight(1f)
                    .clickable { expanded.value = !expanded.value }
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weighted and capped at one line so a long title truncates instead of pushing
                    // the note icon off the row.
                    Text(
                        cleanWorkoutTitleV214(plan.title),
                        Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        maxLines = 1
                    )
                    // The note icon appears only for non-blank notes; pressing it stores this plan
                    // in `notePlan` rather than calling a callback.
                    if (plan.notes.isNotBlank()) {
                        IconButton(
                            { notePlan.value = plan },
                            Modifier.size(32.dp),
                            content = { NoteIconContent(lang) }
                        )
                    }
                }
                // listOfNotNull drops a blank focus or date, while the exercise count is always
                // present. For example, focus "Legs", five exercises and a blank date give "Legs •
                // 5 exercises"; an empty plan still shows "0 exercises".
                Text(
                    listOfNotNull(
                        plan.focus.takeIf { it.isNotBlank() },
                        "${plan.exercises.size} exercises",
                        plan.date.takeIf { it.isNotBlank() }
                    ).joinToString(" • "),
                    color = v210Muted,
                    fontSize = 9.sp,
                    maxLines = 1
                )
                // The status check ignores case, so "Completed" and "COMPLETED" both show the
                // banner; the Start button uses the same test.
                if (plan.status.equals("completed", ignoreCase = true)) {
                    Text(
                        "COMPLETED • AVAILABLE TO REPEAT",
                        color = accent,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
            IconButton(
                onClick = { expanded.value = !expanded.value },
                modifier = Modifier.size(36.dp),
                content = { ExpandIconContent(expanded)() }
            )
        }
        // Exercise rows are composed only while expanded, so a collapsed card renders just the
        // header and the action row.
        if (expanded.value) {
            plan.exercises.forEach { exercise ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ExerciseThumbnailV214(exercise, media, accent, 42.dp)
                    Spacer(Modifier.width(7.dp))
                    Column(Modifier.weight(1f)) {
                        Text(exercise.name, fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 1)
                        // The linked badge needs both a group type and a group id; a type without
                        // an id shows nothing.
                        if (exercise.groupType.isNotBlank() && exercise.groupId.isNotBlank()) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Default.Link,
                                    null,
                                    Modifier.size(10.dp),
                                    tint = accent
                                )
                                // The type is trimmed and lowercased with Locale.ROOT, so "
                                // Super_Set " matches the superset case. Giant variants share the
                                // monster-set label. Any other type falls to the else branch,
                                // which uses the untrimmed original with underscores turned into
                                // spaces: "drop_set" becomes "DROP SET • LINKED".
                                val linkedLabel = when (exercise.groupType.trim().lowercase(Locale.ROOT)) {
                                    "superset", "super set", "super_set" -> "SUPERSET • LINKED"
                                    "monster", "monster set", "monster_set" -> "MONSTER SET • LINKED"
                                    "giant", "giant set", "giant_set" -> "MONSTER SET • LINKED"
                                    "circuit" -> "CIRCUIT • LINKED"
                                    else -> exercise.groupType.replace('_', ' ').uppercase() + " • LINKED"
                                }
                                Text(
                                    linkedLabel,
                                    color = accent,
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.Black
                                )
                            }
                        }
                        // Blank muscle or equipment values are filtered out before joining, so a
                        // lone value carries no stray separator, and if both are blank the line is
                        // empty.
                        Text(
                            listOf(exercise.primaryMuscle, exercise.equipment)
                                .filter { it.isNotBlank() }
                                .joinToString(" • "),
                            color = v210Muted,
                            fontSize = 8.sp,
                            maxLines = 1
                        )
                    }
                    // Sets and reps are interpolated as they are stored, with no formatting.
                    Text("${exercise.sets} × ${exercise.reps}", color = v210Muted, fontSize = 9.sp)
                }
            }
        }
        // Each button has weight 1f, so the buttons split the row equally: three ways in trainer
        // mode, otherwise Start fills the row alone.
        Row(
            Modifier.fillMaxWidth().padding(top = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Edit and Assign are composed only in trainer mode.
            if (mode == AppMode.TRAINER) {
                OutlinedButton(
                    { onEdit(plan) },
                    Modifier.weight(1f).height(40.dp),
                    contentPadding = PaddingValues(horizontal = 6.dp),
                    content = { EditPlanContent(lang) }
                )
                // Assign hands the plan back by writing it into the caller's `assign` state, the
                // same way as the note icon.
                OutlinedButton(
                    { assign.value = plan },
                    Modifier.weight(1f).height(40.dp),
                    contentPadding = PaddingValues(horizontal = 6.dp),
                    content = { AssignPlanContent(lang) }
                )
            }
            // Start is always shown and passes the plan to `onStart` whatever its status; only its
            // icon and label change for completed plans.
            Button(
                { onStart(plan) },
                Modifier.weight(1f).height(40.dp),
                contentPadding = PaddingValues(horizontal = 6.dp),
                content = { StartPlanContent(plan, lang) }
            )
        }
    }
}

@Composable
private fun NoteIconContent(lang: Language) {
    // The localized word is the icon's content description, so accessibility services read it
    // aloud but it is never drawn on screen.
    Icon(Icons.AutoMirrored.Filled.StickyNote2, T.s(lang, "notes"))
}

@Composable
private fun EditPlanContent(lang: Language) {
    Icon(Icons.Default.Edit, T.s(lang, "edit"), Modifier.size(17.dp))
    // These calls are emitted into the button's own content row, so the icon, spacer and label
    // line up horizontally. The same translated word serves as both the description and the
    // visible label.
    Spacer(Modifier.width(5.dp)); AutoText(T.s(lang, "edit"), fontSize = 11.sp)
}

@Composable
private fun AssignPlanContent(lang: Language) {
    Icon(Icons.Default.PersonAdd, T.s(lang, "assign"), Modifier.size(17.dp))
    Spacer(Modifier.width(5.dp)); AutoText(T.s(lang, "assign"), fontSize = 11.sp)
}

@Composable
private fun StartPlanContent(plan: WorkoutPlan, lang: Language) {
    // A completed plan, matched case-insensitively, shows the Replay icon; every other status
    // shows PlayArrow.
    Icon(
        if (plan.status.equals("completed", ignoreCase = true)) Icons.Default.Replay else Icons.Default.PlayArrow,
        T.s(lang, "start_short"),
        Modifier.size(17.dp)
    )
    Spacer(Modifier.width(5.dp))
    // The passed `true` is ignoreCase, matching the check on the card, so the label reads Repeat
    // exactly when the Replay icon is shown.
    AutoText(if (plan.status.equals("completed", true)) "Repeat" else T.s(lang, "start_short")
    , fontWeight = FontWeight.Bold, fontSize = 11.sp, maxLines = 1)
}

/** One-line label that steps its font size down until it fits a narrow button. */
@Composable
private fun AutoText(text: String, fontSize: TextUnit, fontWeight: FontWeight? = null, maxLines: Int = 1) {
    var size by remember(text, fontSize) { mutableStateOf(fontSize) }
    Text(text, fontSize = size, fontWeight = fontWeight, maxLines = maxLines, softWrap = false, onTextLayout = { if (it.hasVisualOverflow && size.value > 7f) size = (size.value - 1f).sp })
}

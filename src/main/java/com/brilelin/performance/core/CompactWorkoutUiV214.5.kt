package com.brilelin.performance.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

// Active exercise card: header with thumbnail and drag handle, stats line, set rows and note field.
@Composable
fun ActiveExerciseCardV214(
    ex: ExerciseRun,
    index: Int,
    groupPosition: Int,
    groupCount: Int,
    activeSetIndex: Int,
    store: LocalStore,
    mediaRepo: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    now: Long,
    editMode: Boolean,
    onInfo: () -> Unit,
    onFeedback: (() -> Unit)?,
    onUnlink: () -> Unit,
    onActions: () -> Unit,
    onDragStart: () -> Unit,
    onDragDelta: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onSetDone: (Int) -> Unit,
    onPersist: () -> Unit,
    onStructureChanged: () -> Unit,
    onSubstitute: () -> Unit,
    onRemove: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
) {
    // Counts as linked only when more than one exercise shares the group and both group fields are
    // filled. Otherwise a non-blank group type still shows as a plain label below.
    val grouped = groupCount > 1 && ex.exercise.groupId.isNotBlank() && ex.exercise.groupType.isNotBlank()
    // Normalised copy used only for matching aliases, so " Super_Set " and "superset" both give
    // SUPERSET.
    val groupType = ex.exercise.groupType.trim().lowercase(Locale.ROOT)
    val groupLabel = when (groupType) {
        "superset", "super set", "super_set" -> "SUPERSET"
        "giant", "giant set", "giant_set", "monster", "monster set", "monster_set" -> "MONSTER SET"
        "circuit" -> "CIRCUIT"
        else -> ex.exercise.groupType.replace('_', ' ').uppercase(Locale.ROOT)
    }
    val stats = store.historicalStats(ex.exercise.name)
    val live = statsFor(ex.sets, stats)
    val units = store.units()
    val unit = weightUnit(units)
    // Keyed by exercise id and card index, so the note state starts over when this slot shows
    // another exercise or the card moves. The field starts open only if a note already exists.
    var noteVisible by remember(ex.exercise.exerciseId, index) { mutableStateOf(ex.note.isNotBlank()) }
    // The cursor starts at the end of the existing note, so typing appends.
    var noteText by remember(ex.exercise.exerciseId, index) { mutableStateOf(TextFieldValue(ex.note, TextRange(ex.note.length))) }

    Card(
        modifier = Modifier.fillMaxWidth().clickable { onActions() },
        border = if (grouped) BorderStroke(1.dp, accent.copy(alpha = 0.55f)) else null,
        colors = CardDefaults.cardColors(containerColor = v210Panel),
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = 7.dp,
                vertical = 6.dp,
            ),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(contentAlignment = Alignment.TopStart) {
                    ExerciseThumbnailV214(
                        exercise = ex.exercise,
                        repository = mediaRepo,
                        accent = accent,
                        size = 54.dp,
                    )
                    if (grouped) {
                        Surface(
                            modifier = Modifier.align(Alignment.BottomEnd).size(26.dp).clickable { onUnlink() },
                            shape = RoundedCornerShape(7.dp),
                            color = accent,
                            contentColor = v210Dark,
                        ) {
                            Icon(Icons.Default.Link, "Separate linked exercise", Modifier.padding(4.dp).size(14.dp))
                        }
                    }
                }
                Spacer(Modifier.width(7.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            ex.exercise.name,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Black,
                            fontSize = 15.sp,
                            maxLines = 1,
                        )
                        IconButton(onInfo, modifier = Modifier.size(34.dp)) {
                            InfoIconContent(ex)
                        }
                        // The feedback button appears only when a callback is supplied.
                        onFeedback?.let {
                            IconButton(it, modifier = Modifier.size(34.dp)) {
                                FeedbackIconContent(ex)
                            }
                        }
                    }
                    // Blank parts are dropped before joining, so there is never a dangling " • "
                    // separator.
                    val subtitle = listOf(
                        ex.exercise.primaryMuscle,
                        ex.exercise.equipment,
                    ).filter { it.isNotBlank() }.joinToString(" • ")
                    if (subtitle.isNotBlank()) Text(subtitle, color = v210Muted, fontSize = 9.sp, maxLines = 1)
                    if (grouped) {
                        Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Link, null, modifier = Modifier.size(11.dp), tint = accent)
                            // This renders, for example, "SUPERSET • 2/3" from the position and
                            // count passed in.
                            Text(
                                "${groupLabel} • ${groupPosition}/${groupCount}",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Black,
                                color = accent,
                            )
                        }
                    } else if (ex.exercise.groupType.isNotBlank()) {
                        Text(groupLabel, fontSize = 8.sp, fontWeight = FontWeight.Black, color = accent)
                    }
                    val done = ex.sets.count { it.done }
                    Text("$done/${ex.sets.size}", fontSize = 12.sp, fontWeight = FontWeight.Black, color = accent)
                }
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .pointerInput(index) { detectDragGestures(onDragStart = { onDragStart() }, onDrag = { _, drag -> onDragDelta(drag.y) }, onDragEnd = onDragEnd) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.DragIndicator, "Drag exercise", Modifier.size(21.dp))
                }
                // Collapse state lives on the exercise itself and is saved right away, so it
                // survives leaving the screen.
                IconButton({ ex.collapsed = !ex.collapsed; onPersist() }, modifier = Modifier.size(38.dp)) {
                    CollapseIconContent(ex.collapsed)
                }
            }
            if (!ex.collapsed) {
                val summary = buildList {
                    // Zero values are left out of the summary, and when all are zero the line is
                    // not shown.
                    if (live.estimated1Rm > 0) add("1RM ${formatWeight(live.estimated1Rm, units)} ${unit}")
                    if (live.weightPr > 0) add("PR ${formatWeight(live.weightPr, units)} ${unit}")
                    if (live.repPr > 0) add("PR ${live.repPr} reps")
                    // Volume is shown without a unit suffix, unlike the weight values above.
                    if (live.totalVolume > 0) add("Vol ${formatWeight(live.totalVolume, units)}")
                }.joinToString(" • ")
                if (summary.isNotBlank()) {
                    Text(summary, color = v210Muted, fontSize = 9.sp, maxLines = 1, modifier = Modifier.padding(start = 2.dp, bottom = 3.dp))
                }
                if (editMode) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TextButton(onSubstitute, contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 6.dp, vertical = 0.dp)) {
                            EditLabelContent(lang.ifEnglishUi("Edit", "Bearbeiten"))
                        }
                        Spacer(Modifier.weight(1f))
                        IconButton(onMoveUp, modifier = Modifier.size(34.dp)) { MoveUpIconContent(lang.ifEnglishUi("Move exercise up", "Uebung nach oben")) }
                        IconButton(onMoveDown, modifier = Modifier.size(34.dp)) { MoveDownIconContent(lang.ifEnglishUi("Move exercise down", "Uebung nach unten")) }
                        // A new set copies the last set's values but not its done flag. With no
                        // sets, it starts empty with the exercise's default rest. The structure
                        // callback fires instead of a plain persist.
                        IconButton({ ex.sets += (ex.sets.lastOrNull()?.copy(done = false) ?: SetEntry(rest = ex.exercise.rest)); onStructureChanged() }, modifier = Modifier.size(34.dp)) {
                            AddSetIconContent(lang.setAddLabel())
                        }
                        IconButton(onRemove, modifier = Modifier.size(34.dp)) { RemoveIconContent(lang.ifEnglishUi("Remove exercise", "Uebung entfernen")) }
                    }
                }
                ex.sets.forEachIndexed { setIndex, entry ->
                    ActiveSetRowV214(
                        setIndex, entry, lang, units, accent, now, editMode, setIndex == activeSetIndex,
                        { onSetDone(setIndex) },
                        onPersist,
                        { if (ex.sets.size > 1) { ex.sets.removeAt(setIndex); onStructureChanged() } },
                    )
                }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TextButton({ noteVisible = !noteVisible }, contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 4.dp)) {
                        NoteToggleContent(lang)
                    }
                }
                if (noteVisible) {
                    OutlinedTextField(
                        value = noteText,
                        onValueChange = { noteText = it; ex.note = it.text; onPersist() },
                        label = { NoteFieldLabel(lang) },
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 2,
                    )
                }
            }
        }
    }
}

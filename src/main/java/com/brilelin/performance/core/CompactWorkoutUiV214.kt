/*
 * Renders the in-progress workout screen in Compose: a header whose status line follows the run's
 * timestamps, a start button, a rest-timer bar, exercise cards with thumbnails loaded in the
 * background, and one row per set with a weight stepper and reps and RIR fields. The caller passes
 * in the current time as `now` or `nowMs`, and every clock on screen is computed from that value,
 * so clocks only move when the caller recomposes with a new time. Controls change the WorkoutRun,
 * ExerciseRun and SetEntry objects directly and then call a caller-supplied callback. Most changes
 * call onPersist, and adding or removing sets calls onStructureChanged. Text inputs keep their
 * typed text in local remembered state keyed on model values, and send parsed numbers back to the
 * model.
 */
package com.brilelin.performance.core

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.ranges.coerceIn
import kotlin.text.takeLast
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Trims the title, then applies each suffix pattern once in list order, trimming after each one.
 * If nothing is left, it returns the trimmed raw title instead. For example, "Leg Day • Chat
 * Fitness" becomes "Leg Day". "Push - Chat Workout - Chat" only loses its final " - Chat", because
 * the chat-workout pattern was already tried before that ending was removed, so the result is
 * "Push - Chat Workout". "• chat" would strip to empty, so it comes back unchanged.
 */
fun cleanWorkoutTitleV214(raw: String): String {
    var title = raw.trim()
    workoutTitleSuffixesV214.forEach { regex -> title = title.replace(regex, "").trim() }
    return title.ifBlank { raw.trim() }
}

/**
 * Each pattern ignores case and is anchored at the end of the string. Each needs one separator
 * character (bullet, middle dot, pipe, en dash, em dash or hyphen) before the phrase, with
 * optional whitespace around it. The bare "chat" pattern comes last, so the longer phrases are
 * tried first.
 */
private val workoutTitleSuffixesV214 = listOf(
    Regex("(?i)\\s*[•·|–—-]\\s*chat\\s+fitness\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*gym\\s+chat\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*coach\\s+chat\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*chat[- ]generated\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*chat\\s+workout\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*chat\\s*$")
)

/**
 * Builds the ExerciseMeta that the media lookup needs. A blank exerciseId is replaced with an id
 * that stableExerciseId derives from the name, so exercises without an id still have one for the
 * lookup.
 */
private fun PlanExercise.metaV214(): ExerciseMeta = ExerciseMeta(
    id = exerciseId.ifBlank { stableExerciseId(name) },
    name = name,
    aliases = aliases,
    primaryMuscle = primaryMuscle,
    secondaryMuscles = secondaryMuscles,
    bodyRegion = bodyRegion,
    equipment = equipment,
    movementCategory = movementCategory,
    custom = custom
)

/**
 * Shows the exercise image once it has loaded, and a placeholder until then or whenever loading
 * fails. The bitmap state and the loading effect share the same keys (exerciseId and name), so
 * changing either one drops the old image and starts a new lookup.
 */
@Composable
fun ExerciseThumbnailV214(exercise: PlanExercise, mediaRepo: ExerciseMediaRepository, tint: Color, size: Dp = 54.dp) {
    // Keyed like the effect below, so a thumbnail reused for a different exercise starts again
    // from the placeholder.
    var bitmap by remember(exercise.exerciseId, exercise.name) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(exercise.exerciseId, exercise.name) {
        // Clears the bitmap at the start of every load, so the placeholder shows while the lookup
        // and download run.
        bitmap = null
        // Media lookup and image download each give up after 3.5 s; failures leave the placeholder.
        val media = runCatching { withTimeoutOrNull(3_500) { mediaRepo.mediaFor(exercise.metaV214()) } }.getOrNull()
        val imageUrl = media?.imageUrl
        // If there is no media, or its image URL is null or blank, the effect stops here and the
        // placeholder stays.
        if (imageUrl.isNullOrBlank()) return@LaunchedEffect
        // A timeout gives null through withTimeoutOrNull, and a thrown error gives null through
        // runCatching. Either way the placeholder stays.
        bitmap = runCatching { withTimeoutOrNull(3_500) { mediaRepo.bitmap(imageUrl) } }.getOrNull()
    }
    // The sizes are derived from `size`. With the default 54 dp, the placeholder is 38 dp and the
    // image is 42 dp tall inside 3 dp of padding.
    Surface(modifier = Modifier.size(size), shape = RoundedCornerShape(10.dp), color = v210Panel2) {
        when (val loaded = bitmap) {
            null -> ExerciseImagePlaceholder(exercise.name, tint, size = size - 16.dp)
            else -> Column(Modifier.fillMaxSize().padding(3.dp)) {
                Image(
                    bitmap = loaded.asImageBitmap(),
                    contentDescription = exercise.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().height(size - 12.dp).clip(RoundedCornerShape(8.dp))
                )
            }
        }
    }
}

// A tappable card with a thumbnail, the exercise name, and its muscle and equipment line.
@Composable
fun ExerciseSearchCardV214(exercise: ExerciseInfo, mediaRepo: ExerciseMediaRepository, accent: Color, onClick: () -> Unit) {
    // The conversion runs only when the exercise id changes. This gives the thumbnail the same
    // exerciseId and name keys across recompositions, so it does not reload.
    val planExercise = remember(exercise.id) { exercise.toPlanExercise() }
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = v210Panel)
    ) {
        Row(modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            ExerciseThumbnailV214(planExercise, mediaRepo, accent, 52.dp)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(exercise.name, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1)
                // Drops blank parts before joining, so "Chest" with a blank equipment shows just
                // "Chest". If both are blank, the line is empty.
                Text(listOf(exercise.primaryMuscle, exercise.equipment).filter { it.isNotBlank() }.joinToString(" • "), color = v210Muted, fontSize = 10.sp, maxLines = 1)
            }
            Icon(Icons.Filled.ChevronRight, contentDescription = null)
        }
    }
}

/**
 * Top bar showing the cleaned workout title, an optional notes dialog, a run status line, and back
 * and edit buttons. The edit mode itself belongs to the caller: this bar only shows the matching
 * icon and reports taps.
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
    // Kept locally and not keyed to the run, so an open dialog stays open across recompositions.
    // It closes through dismiss or the close button.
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
                Text(cleanWorkoutTitleV214(run.plan.title), modifier = Modifier.weight(1f, fill = false), fontSize = 17.sp, fontWeight = FontWeight.Black, maxLines = 1)
                // The info button appears only when the notes contain non-blank text, so the
                // dialog can never open empty.
                if (run.plan.notes.isNotBlank()) IconButton(onClick = { showNotes = true }, modifier = Modifier.size(36.dp)) { Icon(Icons.Default.Info, contentDescription = T.s(lang, "workout_notes"), modifier = Modifier.size(19.dp)) }
            }
            // Chooses one of three states. If startedAt is 0, the run counts as not started and
            // only the start label shows. If the run is running, the workout-timer label is
            // followed by the clock. Otherwise the pause label is followed by the clock. Both
            // clocks use durationSeconds(now), so they only advance when the caller passes a newer
            // `now`.
            val status = if (run.startedAt == 0L) T.s(lang, "start_session").uppercase() else if (run.running) "${T.s(lang, "workout_timer").uppercase()} ${secClock(run.durationSeconds(now))}" else "${T.s(lang, "pause").uppercase()} ${secClock(run.durationSeconds(now))}"
            Text(status, color = color, fontSize = 10.sp, fontWeight = FontWeight.Black)
        }
        // Shows Done while editing and Edit otherwise. Both call the same onEdit callback.
        IconButton(onClick = onEdit, modifier = Modifier.size(42.dp)) { Icon(if (editMode) Icons.Default.Done else Icons.Default.Edit, contentDescription = T.s(lang, "edit")) }
    }
}

@Composable
fun CompactStartWorkoutButtonV214(
    run: WorkoutRun,
    lang: Language,
    onStart: () -> Unit
) {
    // A full-width button, 44 dp tall. The label starts with a space so the text does not touch
    // the play icon.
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
    // The remaining rest is computed from the time passed in, so the countdown only advances as
    // the caller recomposes with a newer `nowMs`.
    val sec = run.restRemainingSeconds(nowMs)

    // Returning before any layout means the bar takes up no space at all when it is hidden.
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

            // Keeps only the last five characters of secClock's text, and the leading space
            // separates it from the timer icon. The weight lets the text take the free width,
            // which pushes the buttons to the end.
            Text(
                " ${secClock(sec).takeLast(5)}",
                modifier = Modifier.weight(1f),
                color = accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black
            )

            // Each of the three buttons follows the same order: change the run's rest state, then
            // call onAlarm, then onPersist. The caller hears about the change before it is saved.
            IconButton(
                onClick = {
                    if (run.restPaused) run.resumeRest() else run.pauseRest()
                    onAlarm()
                    onPersist()
                },
                modifier = Modifier.size(38.dp)
            ) {
                // The icon reads restPaused when the bar recomposes. While paused it shows play,
                // which resumes on tap.
                Icon(
                    if (run.restPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                    null,
                    modifier = Modifier.size(21.dp)
                )
            }

            // Passes 15 to adjustRest, matching the "+15s" label.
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

            // Skips the rest through the run. The bar then hides on a later recomposition if no
            // rest remains and the rest is not paused.
            IconButton(
                onClick = {
                    run.skipRest()
                    onAlarm()
                    onPersist()
                },
                modifier = Modifier.size(38.dp)
            ) {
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
    // An exercise counts as grouped only if there is more than one member and both groupId and
    // groupType are non-blank. A group of one, or a type without an id, is not drawn with the
    // border or link badge.
    val grouped = groupCount > 1 && ex.exercise.groupId.isNotBlank() && ex.exercise.groupType.isNotBlank()
    val groupType = ex.exercise.groupType.trim().lowercase(Locale.ROOT)
    // Matches after trimming and lowercasing. For example, "giant_set" becomes "MONSTER SET".
    // Unknown types are shown as written, with underscores turned into spaces and upper-cased, so
    // "drop_set" becomes "DROP SET".
    val groupLabel = when (groupType) {
        "superset", "super set", "super_set" -> "SUPERSET"
        "giant", "giant set", "giant_set", "monster", "monster set", "monster_set" -> "MONSTER SET"
        "circuit" -> "CIRCUIT"
        else -> ex.exercise.groupType.replace('_', ' ').uppercase(Locale.ROOT)
    }
    // Historical stats are looked up by exercise name, and statsFor combines them with the sets
    // entered so far to produce the summary numbers below.
    val stats = store.historicalStats(ex.exercise.name)
    val live = statsFor(ex.sets, stats)
    val units = store.units()
    val unit = weightUnit(units)
    // Note visibility and text are keyed on exerciseId and the card's index. Moving the card to
    // another position resets both from ex.note. A note that is already non-blank starts out
    // visible.
    var noteVisible by remember(ex.exercise.exerciseId, index) { mutableStateOf(ex.note.isNotBlank()) }
    // Places the cursor at the end of the existing note, so typing appends to it.
    var noteText by remember(ex.exercise.exerciseId, index) { mutableStateOf(TextFieldValue(ex.note, TextRange(ex.note.length))) }

    // Tapping the card body opens the actions. The buttons inside the card handle their own taps.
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
                        mediaRepo = mediaRepo,
                        tint = accent,
                        size = 54.dp,
                    )
                    // The unlink badge sits in the thumbnail's bottom-end corner and appears only
                    // for grouped exercises.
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
                            ExerciseInfoIcon(ex)()
                        }
                        // The feedback button appears only when the caller passes a feedback
                        // callback.
                        onFeedback?.let {
                            IconButton(it, modifier = Modifier.size(34.dp)) {
                                ExerciseFeedbackIcon(ex)()
                            }
                        }
                    }
                    val subtitle = listOf(
                        ex.exercise.primaryMuscle,
                        ex.exercise.equipment,
                    ).filter { it.isNotBlank() }.joinToString(" • ")
                    if (subtitle.isNotBlank()) Text(subtitle, color = v210Muted, fontSize = 9.sp, maxLines = 1)
                    // A grouped card shows its label with its position, for example "SUPERSET •
                    // 1/2". An exercise with a group type that does not count as grouped shows
                    // only a smaller label.
                    if (grouped) {
                        Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Link, null, modifier = Modifier.size(11.dp), tint = accent)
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
                    // Counts completed sets against the total, for example "2/4" when two of four
                    // sets are done.
                    val done = ex.sets.count { it.done }
                    Text("$done/${ex.sets.size}", fontSize = 12.sp, fontWeight = FontWeight.Black, color = accent)
                }
                // The gesture detector restarts whenever its keys change, including the card's
                // index. The drag start, delta and end callbacks are passed through to
                // ExerciseDragHandler.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .pointerInput(index, ExerciseDragHandler(onDragEnd, onDragStart, onDragDelta)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.DragIndicator, "Drag exercise", Modifier.size(21.dp))
                }
                // Collapsing is stored on the exercise itself and saved. When collapsed, the
                // summary, the edit row, the set rows and the notes are all hidden, and only the
                // header stays.
                IconButton({ ex.collapsed = !ex.collapsed; onPersist() }, modifier = Modifier.size(38.dp)) {
                    ExpandCollapseIcon(ex)()
                }
            }
            if (!ex.collapsed) {
                // Only positive metrics are listed. If just a rep PR of 8 exists, the line reads
                // "PR 8 reps". Volume is shown without a unit label. If nothing is positive, the
                // line is not drawn.
                val summary = buildList {
                    if (live.estimated1Rm > 0) add("1RM ${formatWeight(live.estimated1Rm, units)} ${unit}")
                    if (live.weightPr > 0) add("PR ${formatWeight(live.weightPr, units)} ${unit}")
                    if (live.repPr > 0) add("PR ${live.repPr} reps")
                    if (live.totalVolume > 0) add("Vol ${formatWeight(live.totalVolume, units)}")
                }.joinToString(" • ")
                if (summary.isNotBlank()) {
                    Text(summary, color = v210Muted, fontSize = 9.sp, maxLines = 1, modifier = Modifier.padding(start = 2.dp, bottom = 3.dp))
                }
                // The substitute, move, add-set and remove controls appear only in edit mode.
                if (editMode) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TextButton(onSubstitute, contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 6.dp, vertical = 0.dp)) {
                            with(SubstituteButtonContent(lang)) { invoke() }
                        }
                        Spacer(Modifier.weight(1f))
                        IconButton(onMoveUp, modifier = Modifier.size(34.dp)) { MoveUpIcon(lang)() }
                        IconButton(onMoveDown, modifier = Modifier.size(34.dp)) { MoveDownIcon(lang)() }
                        // A new set copies the last set with done cleared, so it inherits that
                        // set's values. If there are no sets yet, it starts from a fresh SetEntry
                        // with the exercise's rest. Changes to the set list are reported through
                        // onStructureChanged, not onPersist.
                        IconButton({ ex.sets += (ex.sets.lastOrNull()?.copy(done = false) ?: SetEntry(rest = ex.exercise.rest)); onStructureChanged() }, modifier = Modifier.size(34.dp)) {
                            AddSetsIcon(lang)()
                        }
                        IconButton(onRemove, modifier = Modifier.size(34.dp)) { RemoveExerciseIcon(lang)() }
                    }
                }
                // Each row reports completion with its own index. The delete lambda does nothing
                // when only one set remains, so an exercise always keeps at least one set.
                ex.sets.forEachIndexed { setIndex, entry ->
                    ActiveSetRowV214(
                        setIndex, entry, lang, units, accent, now, editMode, setIndex == activeSetIndex,
                        { onSetDone(setIndex) },
                        onPersist,
                        { if (ex.sets.size > 1) { ex.sets.removeAt(setIndex); onStructureChanged() } },
                    )
                }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Only toggles whether the field is shown. Hiding it keeps the note text.
                    TextButton({ noteVisible = !noteVisible }, contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 4.dp)) {
                        with(NotesButtonContent(lang)) { invoke() }
                    }
                }
                if (noteVisible) {
                    // Each keystroke updates the local value (which keeps the cursor and
                    // selection), copies the plain text into ex.note, and saves.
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

/**
 * One set's row: its number and rest, a weight stepper, reps and RIR inputs, a set timer, a done
 * button, and a delete button in edit mode. Weight is stored on the set, but stepping happens in
 * display units: the value is read with weightForDisplay, changed, and written back with
 * weightFromInput.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ActiveSetRowV214(
    index: Int,
    set: SetEntry,

    lang: Language,

    units: String,

    accent: Color,

    now: Long,

    editMode: Boolean,

    canRemove: Boolean,

    onDone: () -> Unit,
    onPersist: () -> Unit,
    onDelete: () -> Unit
) {
    // `unit` is the label shown and also decides the step size. `stepKg` is the step used whenever
    // the unit is not "lb".
    val unit = weightUnit(units)
    val stepKg = weightStepKg(units)
    // Rebuilt when the stored weight or the units change. A zero weight is kept as an empty
    // string, and the display turns that into "0".
    val weightCache = remember(set.weight, units) {
        mutableStateOf(if (set.weight == 0.0) "" else formatWeight(set.weight, units))
    }
    // Zero reps is shown as an empty field, so the user does not have to delete a 0 before typing.
    val repsCache = remember(set.reps) {
        mutableStateOf(if (set.reps == 0) "" else set.reps.toString())
    }
    // Unlike reps, RIR shows "0" instead of an empty field.
    val rirCache = remember(set.rir) { mutableStateOf(set.rir.toString()) }
    val shape = RoundedCornerShape(8.dp)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        shape = shape,
        color = v210Panel2
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Column(
                modifier = Modifier.width(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Set numbers start at 1 on screen. The number turns the accent color once the set
                // is done.
                Text(
                    "${index + 1}",
                    color = if (set.done) accent else Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
                Text("${set.rest}s", color = v210Muted, fontSize = 7.sp)
            }
            Surface(
                shape = RoundedCornerShape(7.dp),
                color = v210Dark,
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f))
            ) {
                // Weight stepper: tap to step down/up, long-press on minus clears the weight.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Tapping minus steps down by 5 in lb, or by stepKg otherwise, and never goes
                    // below zero. For example, 7 lb becomes 2, and 3 lb becomes 0 instead of -2.
                    // The shown text is then rebuilt from the stored weight, not from `next`.
                    Box(
                        modifier = Modifier
                            .width(25.dp)
                            .height(30.dp)
                            .combinedClickable(
                                onClick = {
                                    val current = weightForDisplay(set.weight, units)
                                    val next = if (unit == "lb") (current - 5.0).coerceAtLeast(0.0) else (current - stepKg).coerceAtLeast(0.0)
                                    set.weight = weightFromInput(next, units)
                                    weightCache.value = formatWeight(set.weight, units); onPersist()
                                },
                                onLongClick = {
                                    set.weight = 0.0
                                    weightCache.value = ""; onPersist()
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("−", color = v210Red, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                    Column(modifier = Modifier.width(50.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            weightCache.value.ifBlank { "0" },
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1
                        )
                        Text(unit, color = v210Muted, fontSize = 6.sp)
                    }
                    // Tapping plus steps up by 5 in lb, or by stepKg otherwise. A long press does
                    // the same single step, not a repeat.
                    Box(
                        modifier = Modifier
                            .width(25.dp)
                            .height(30.dp)
                            .combinedClickable(
                                onClick = {
                                    val current = weightForDisplay(set.weight, units)
                                    val next = if (unit == "lb") current + 5.0 else current + stepKg
                                    set.weight = weightFromInput(next, units)
                                    weightCache.value = formatWeight(set.weight, units); onPersist()
                                },
                                onLongClick = {
                                    val current = weightForDisplay(set.weight, units)
                                    val next = if (unit == "lb") current + 5.0 else current + stepKg
                                    set.weight = weightFromInput(next, units)
                                    weightCache.value = formatWeight(set.weight, units); onPersist()
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("+", color = v210Green, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            // The field shows the raw typed text, while the model gets the parsed number. Blank or
            // non-numeric input such as "12a" stores 0 while the field still shows "12a".
            CompactNumberFieldV214(
                repsCache.value,
                { repsText1 ->
                    repsCache.value = repsText1
                    set.reps = repsText1.toIntOrNull() ?: 0
                    onPersist()
                },
                T.s(lang, "reps"),
                53.dp,
                KeyboardType.Number
            )
            CompactNumberFieldV214(
                rirCache.value,
                { rirText1 ->
                    rirCache.value = rirText1
                    // RIR is clamped to the range 0 to 10 in the model. Typing "15" stores 10,
                    // while the field keeps showing "15".
                    set.rir = rirText1.toIntOrNull()?.coerceIn(0, 10) ?: 0
                    onPersist()
                },
                "RIR",
                46.dp,
                KeyboardType.Number
            )
            Column(
                modifier = Modifier.width(34.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Starts the set timer or pauses it if it is running, then saves. The amber pause
                // icon shows that the timer is running.
                IconButton(
                    onClick = { if (set.setTimerRunning) set.pauseSetTimer() else set.startSetTimer(); onPersist() },
                    modifier = Modifier.size(30.dp)
                ) {
                    Icon(
                        if (set.setTimerRunning) Icons.Default.Pause else Icons.Default.AccessTime,
                        contentDescription = null,
                        tint = if (set.setTimerRunning) v210Amber else Color.White,
                        modifier = Modifier.size(17.dp)
                    )
                }
                // The elapsed time appears only once it is above zero, and is cut to its last five
                // characters to fit the 34 dp column.
                if (set.setElapsedSeconds(now) > 0) Text(
                    secClock(set.setElapsedSeconds(now)).takeLast(5),
                    color = v210Muted,
                    fontSize = 7.sp
                )
            }
            // Completion is handled by the caller through onDone. This button only reflects
            // set.done in its colors, icon and description.
            FilledIconButton(
                onClick = onDone,
                modifier = Modifier.size(44.dp),
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = if (set.done) accent else Color(0xFF3A3F45),
                    contentColor = if (set.done) Color.Black else Color.White
                )
            ) {
                Icon(
                    if (set.done) Icons.Default.Done else Icons.Default.Check,
                    contentDescription = if (set.done) T.s(
                        lang,
                        "completed"
                    ) else T.s(lang, "mark_done")
                )
            }
            // The delete button appears only in edit mode. What deleting does is up to onDelete.
            if (editMode) {
                IconButton(onClick = onDelete, modifier = Modifier.size(30.dp)) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = T.s(lang, "delete"),
                        tint = v210Red,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}

// Accessors for the text states held by the active set row inputs.
internal fun activeSetRowFirstInput(state: MutableState<String>): String {
    return state.value
}

private fun activeSetRowSecondInput(state: MutableState<String>): String {
    return state.value
}

private fun activeSetRowThirdInput(state: MutableState<String>): String {
    return state.value
}

/**
 * A small labelled input. The value comes from the caller and is not stored here, so typed text
 * only stays if onValue saves it and passes it back in, as the set row does through its caches.
 */
@Composable
private fun CompactNumberFieldV214(
    value: String,
    onValue: (String) -> Unit,
    label: String,
    width: Dp,
    keyboardType: KeyboardType
) {
    Surface(
        modifier = Modifier
            .width(width)
            .height(40.dp),
        shape = RoundedCornerShape(7.dp),
        color = v210Dark,
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 4.dp, vertical = 2.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(label, color = v210Muted, fontSize = 7.sp, maxLines = 1)

            // Kept to a single line. The keyboard type only chooses which keyboard appears and
            // does not filter the text, which is why callers parse the input themselves.
            BasicTextField(
                value = value,
                onValueChange = onValue,
                singleLine = true,
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                ),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Writes the bitmap into the given state, so any composable reading that state recomposes.
 */
private fun setThumbnailBitmap(state: MutableState<Bitmap?>, bitmap: Bitmap?) {
    state.value = bitmap
}

/**
 * Replaces the whole field value, including text, cursor and selection, in the given state.
 */
private fun setExerciseCardFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

/**
 * The write counterpart to activeSetRowFirstInput: it sets the given text state to `s`.
 */
internal fun updateActiveSetRowFirstInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateActiveSetRowSecondInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateActiveSetRowThirdInput(state: MutableState<String>, s: String) {
    state.value = s
}

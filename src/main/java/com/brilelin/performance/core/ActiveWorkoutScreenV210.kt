/*
 * Runs a live workout on screen and keeps every edit to it saved. The composable keeps UI state in
 * remembered holders and passes them to the item content and action objects. It reads
 * versionState, so each persist call, which saves the run and bumps that counter, redraws the
 * screen. Structural edits (remove, link, unlink, substitute) change run.exercises in place, then
 * go through persistStructure, which clamps the active indices before persist. A drag only bumps
 * the version on each swap and saves once in finishExerciseDragV2117. Checkpoints and diagnostics
 * go to the backend as fire-and-forget launches on the screen's scope.
 */
package com.brilelin.performance.core

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The RUN screen: header with the session clock, start button, rest bar, one card per exercise and
 * the finish row. Every change to run goes through persist / persistStructure, which also bump
 * versionState so the screen redraws the mutable run.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ActiveWorkoutScreenV210(
    mode: AppMode,
    run: WorkoutRun,
    store: LocalStore,
    backend: JohnixBackend,
    mediaRepo: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    client: ClientProfile?,
    plan: WorkoutPlan?,
    onLeave: () -> Unit,
    onDiscard: () -> Unit,
    onFinished: (CouncilResult?) -> Unit
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val keyboardVisible = WindowInsets.isImeVisible
    // Counter bumped by persist and by each drag swap; reading it in composition is how the screen
    // learns that the mutable run changed.
    val versionState = remember { mutableIntStateOf(0) }
    // Wall clock in milliseconds for the header, rest bar and cards; the tick effect sets it each
    // second and the version effect pushes it forward on every change.
    val nowState = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val editModeState = remember { mutableStateOf(false) }
    val infoExerciseState = remember { mutableStateOf<ExerciseInfo?>(null) }
    val feedbackExerciseState = remember { mutableStateOf<PlanExercise?>(null) }
    // Pending (exercise index, set index) to scroll to; focusSerialState is bumped alongside it so
    // the scroll effect reruns even when the same pair is set twice.
    val focusTargetState = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val focusSerialState = remember { mutableIntStateOf(0) }
    val messageState = remember { mutableStateOf<String?>(null) }
    // Index of the exercise whose action sheet is open, null when closed; the next three hold the
    // dragged exercise's index, the unspent drag distance in pixels and whether any swap has
    // happened.
    val exerciseActionsIndexState = remember { mutableStateOf<Int?>(null) }
    val draggingExerciseIndexState = remember { mutableStateOf<Int?>(null) }
    val dragAccumPxState = remember { mutableFloatStateOf(0f) }
    val dragDirtyState = remember { mutableStateOf(false) }
    // Index of the exercise being substituted; non-null opens the picker sheet.
    val substituteIndexState = remember { mutableStateOf<Int?>(null) }
    val leaveDialog = remember { mutableStateOf(false) }
    var showReview by remember { mutableStateOf(false) }
    // Save progress flag, save message, log id of a completed save (blank until then) and the
    // council result kept until the client's feedback dialog closes.
    val savingState = remember { mutableStateOf(false) }
    val saveMessageState = remember { mutableStateOf("") }
    val completedLogIdState = remember { mutableStateOf("") }
    val pendingCouncilState = remember { mutableStateOf<CouncilResult?>(null) }
    // The run is a plain mutable object: reading the version here redraws the screen after every
    // persist.
    versionState.intValue
    val now = nowState.longValue

    // Clock tick. Without background alerts the screen itself sounds the end of a rest while open.
    LaunchedEffect(run) {
        // Whether a rest was running at the previous tick, so the alert sounds only on the tick
        // where the rest goes from running to over. Example: 1500 ms left, the next tick leaves
        // 500 and nothing fires, the one after reaches 0 and fires once.
        var resting = run.restRemainingMs() > 0L
        while (true) {
            delay(1_000)
            val tick = System.currentTimeMillis()
            nowState.longValue = tick
            val stillResting = run.restRemainingMs(tick) > 0L
            // A paused rest never fires here, and with notifications enabled the background alarm
            // set by armRestAlarm sounds instead.
            if (resting && !stillResting && !run.restPaused && !store.notificationsEnabled()) {
                TimerAlert.fire(context, store.timerSound(), store.timerVibrate())
            }
            resting = stillResting
        }
    }
    // A new now after every change makes each card (which reads nowState) draw the changed run.
    LaunchedEffect(versionState.intValue) {
        // maxOf makes the new value strictly larger even when two changes land in the same
        // millisecond: a stored 1000 with a clock of 1000 gives 1001, so the state always changes
        // and its readers recompose.
        nowState.longValue = maxOf(System.currentTimeMillis(), nowState.longValue + 1)
    }
    // Scroll the focused exercise into view, as the runtime config says.
    LaunchedEffect(focusSerialState.intValue) {
        val target = focusTargetState.value ?: return@LaunchedEffect
        val config = store.runtimeConfigV2114()
        if (!config.focusActiveExercise || run.exercises.isEmpty()) return@LaunchedEffect
        // The bias shifts the target, then coerceIn keeps it among the exercise rows: with 5
        // exercises, target 4 and bias 2, item 6 clamps to 4, so the finish item is never the
        // target.
        val item = (target.first + config.focusListIndexBias).coerceIn(0, run.exercises.lastIndex)
        // The negative offset leaves focusTopGapDp of space above the card; any failure of the
        // animation is dropped by runCatching.
        runCatching { listState.animateScrollToItem(item, -with(density) { config.focusTopGapDp.dp.roundToPx() }) }
    }
    LaunchedEffect(listState.isScrollInProgress) {
        // Clears focus, and with it the keyboard, as a scroll starts, but only when the runtime
        // config asks for it.
        if (listState.isScrollInProgress && store.runtimeConfigV2114().keyboardDismissOnScroll) focusManager.clearFocus()
    }

    val info = infoExerciseState.value
    // The info screen replaces the whole workout screen: the early return skips every dialog and
    // sheet below, and back only closes the info.
    if (info != null) {
        BackHandler { infoExerciseState.value = null }
        ExerciseInfoV210(info, store, backend, mediaRepo, lang, accent) { infoExerciseState.value = null }
        return
    }
    // Outside the info screen, back asks whether to leave instead of leaving at once.
    BackHandler { leaveDialog.value = true }

    // Rebuilt on each composition from the current holders; the item content reads and writes
    // those holders directly.
    val itemContent = ActiveWorkoutItemContent(
        run.exercises, run, store, mediaRepo, lang, accent, focusManager, mode, client, scope, backend, listState,
        keyboardVisible, density, context, nowState, editModeState, infoExerciseState, feedbackExerciseState,
        focusTargetState, focusSerialState, versionState, messageState, exerciseActionsIndexState,
        draggingExerciseIndexState, dragAccumPxState, dragDirtyState, substituteIndexState
    )
    // One persist callback shared by the rest bar and the review sheet.
    val onPersist = ActiveWorkoutPersistAction(run, store, mode, scope, backend, versionState)

    Column(Modifier.fillMaxSize()) {
        CompactWorkoutHeaderV214(
            run = run,
            lang = lang,
            color = accent,
            onBack = { leaveDialog.value = true },
            onEdit = { editModeState.value = !editModeState.value },
            editMode = editModeState.value,
            now = now
        )
        // A startedAt of 0 marks a run that has not started; once started, persist may also send
        // server checkpoints.
        if (run.startedAt == 0L) {
            CompactStartWorkoutButtonV214(run, lang) {
                run.start()
                persist(run, store, mode, scope, backend, versionState)
            }
        }
        // The rest bar re-arms or cancels the background alarm through armRestAlarm whenever it
        // asks for an alarm.
        CompactRestBarV214(run, now, lang, accent, onPersist = onPersist, onAlarm = { armRestAlarm(context, run, store) })
        // Up to two amber lines: the error from the last structural edit and the save message,
        // with a blank save message dropped.
        listOfNotNull(messageState.value, saveMessageState.value.ifBlank { null }).forEach {
            Text(it, color = v210Amber, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp))
        }
        if (savingState.value) {
            LinearProgressIndicator(Modifier.fillMaxWidth(), color = accent)
            Text(T.s(lang, "saving_analysis"), color = v210Muted, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 12.dp))
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Keys are positions: a drag swaps exercises under a running gesture, which must keep
            // its item.
            items(
                run.exercises.size,
                key = ActiveWorkoutItemKeyLambda({ index, _ -> index }, run.exercises),
                contentType = ActiveWorkoutItemContentTypeLambda(run.exercises)
            ) { index -> itemContent(this, index) }
            // A string key, so it cannot collide with the Int position keys of the exercise rows.
            item(key = "finish") {
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = { focusManager.clearFocus(); showReview = true },
                        enabled = !savingState.value,
                        modifier = Modifier.weight(1f).height(48.dp)
                    ) {
                        Icon(Icons.Default.Flag, null, Modifier.size(18.dp))
                        Text(" ${T.s(lang, "finish").uppercase()}", fontWeight = FontWeight.Bold)
                    }
                    // Sends a manual diagnostic that carries the exercise count on top of the
                    // common screen state.
                    IconButton(onClick = {
                        emitDiagnosticV2117(
                            mode, listState, scope, run, keyboardVisible, focusTargetState, focusSerialState,
                            draggingExerciseIndexState, backend, "manual_report",
                            buildJsonObject { put("exercises", run.exercises.size) }
                        )
                    }) { BugReportIcon() }
                }
            }
        }
    }

    // Leave dialog; its dismiss row discards the run by clearing the stored active workout before
    // calling onDiscard.
    if (leaveDialog.value) {
        AlertDialog(
            onDismissRequest = { leaveDialog.value = false },
            title = { Text(T.s(lang, "leave_active_title")) },
            text = { Text(T.s(lang, "leave_active_text")) },
            confirmButton = { ActiveWorkoutScreenV210LeaveButton(run, store, mode, scope, backend, onLeave, versionState, leaveDialog, lang).Content() },
            dismissButton = {
                ActiveWorkoutScreenV210DiscardRow(context, { store.clearActiveWorkout(); onDiscard() }, leaveDialog, lang).Content()
            }
        )
    }

    exerciseActionsIndexState.value?.let { ai ->
        val ex = run.exercises.getOrNull(ai) ?: return@let
        ExerciseActionSheetV2111(
            exercise = ex,
            index = ai,
            totalExercises = run.exercises.size,
            candidates = run.exercises.mapIndexedNotNull { i, other -> if (i == ai) null else i to other.exercise.name },
            accent = accent,
            onDismiss = { exerciseActionsIndexState.value = null },
            onInfo = InfoExerciseClickAction(store, focusManager, ex, infoExerciseState),
            onSubstitute = SubstituteIndexClickAction(store, focusManager, ai, substituteIndexState),
            // The sheet stays open on a move, so it follows the exercise to its new position.
            onMoveUp = {
                val moves = ai > 0
                MoveExerciseUpAction(ai, run, mode, scope, store, backend, versionState, messageState)()
                if (moves) exerciseActionsIndexState.value = ai - 1
            },
            onMoveDown = {
                val moves = ai < run.exercises.lastIndex
                MoveExerciseDownAction(ai, run, mode, scope, store, backend, versionState, messageState)()
                if (moves) exerciseActionsIndexState.value = ai + 1
            },
            onRemove = RemoveExerciseAction(ai, run, focusTargetState, focusSerialState, mode, scope, store, backend, versionState, messageState),
            onUnlink = UnlinkExerciseAction(ai, run, focusTargetState, focusSerialState, mode, scope, store, backend, versionState, messageState),
            onLink = { other, groupType -> linkExercise(run, ai, other, groupType, mode, scope, store, backend, versionState, messageState) },
            onNoteChanged = { text -> ex.note = text; persist(run, store, mode, scope, backend, versionState) }
        )
    }

    substituteIndexState.value?.let { si ->
        val ex = run.exercises.getOrNull(si) ?: return@let
        SubstitutePickerV210(ex, mediaRepo, lang, accent, onDismiss = { substituteIndexState.value = null }) { picked ->
            substituteIndexState.value = null
            substituteExercise(run, si, picked, mode, scope, store, backend, versionState, messageState)
        }
    }

    val feedbackExercise = feedbackExerciseState.value
    // The exercise feedback dialog needs a client profile; the plan passed in wins over the run's
    // own plan.
    if (feedbackExercise != null && client != null) {
        ExerciseFeedbackDialogV214(client, plan ?: run.plan, feedbackExercise, backend, accent) { feedbackExerciseState.value = null }
    }

    if (showReview) {
        // Built on each composition while the review is open; saveWorkout runs in the screen's
        // scope after the sheet closes.
        val saveAction = ActiveWorkoutSaveAction(
            run, context, mode, store, backend, client, { council -> onFinished(council) }, savingState, saveMessageState,
            scope, versionState, completedLogIdState, pendingCouncilState
        )
        PostWorkoutReviewV2111(
            run = run,
            accent = accent,
            units = store.units(),
            onPersist = onPersist,
            onDismiss = { showReview = false },
            onSave = { showReview = false; scope.launch { saveAction.saveWorkout() } }
        )
    }

    // Client: after the save, the workout feedback closes the screen.
    if (client != null && completedLogIdState.value.isNotBlank()) {
        WorkoutFeedbackDialogV214(client, plan ?: run.plan, completedLogIdState.value, backend, accent) {
            onFinished(pendingCouncilState.value)
        }
    }
}

/** Picker of a replacement exercise: same primary muscle by default, or a catalog search. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SubstitutePickerV210(
    ex: ExerciseRun,
    mediaRepo: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    onDismiss: () -> Unit,
    onPick: (ExerciseInfo) -> Unit
) {
    // The query resets to blank when the exercise being replaced changes.
    var query by remember(ex.exercise.name) { mutableStateOf("") }
    // A blank query lists up to 40 catalog exercises for the same primary muscle, passing null
    // when that muscle is blank; otherwise a text search of up to 40. The current exercise is
    // dropped by a case-insensitive name match, so the list may hold 39.
    val results = remember(query, ex.exercise.name) {
        val found = if (query.isBlank()) ExerciseCatalog.search(muscle = ex.exercise.primaryMuscle.ifBlank { null }, limit = 40) else ExerciseCatalog.search(query, limit = 40)
        found.filterNot { it.name.equals(ex.exercise.name, true) }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = v210Panel) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(bottom = 22.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("${T.s(lang, "substitute")}: ${ex.exercise.name}", fontWeight = FontWeight.Black, fontSize = 18.sp, maxLines = 2)
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "search")) }, singleLine = true)
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                // Choosing an option only reports it; the caller closes the sheet.
                items(results) { option -> ExerciseSearchCardV214(option, mediaRepo, accent) { onPick(option) } }
            }
            TextButton(onDismiss, Modifier.fillMaxWidth()) { Text(T.s(lang, "cancel").uppercase()) }
        }
    }
}

/**
 * Setters that let code outside the composable write the screen's state holders.
 */
internal fun setDraggingExerciseIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setDragAccumPx(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun setDragDirty(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setExerciseActionsIndex(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setFeedbackExercise(state: MutableState<PlanExercise?>, value: PlanExercise?) { state.value = value }
internal fun setInfoExercise(state: MutableState<ExerciseInfo?>, value: ExerciseInfo?) { state.value = value }
internal fun setSubstituteIndex(state: MutableState<Int?>, value: Int?) { state.value = value }

/**
 * Saves the live run on the phone and bumps versionState. A started, unfinished run also goes to
 * the server as a checkpoint when remote checkpoints are on and the autosave interval has passed
 * since the last one.
 */
internal fun persist(run: WorkoutRun, store: LocalStore, mode: AppMode, scope: CoroutineScope, backend: JohnixBackend, versionState: MutableIntState) {
    // The run is saved and the version bumped before any checkpoint check, so the screen redraws
    // whether or not a checkpoint goes out.
    store.saveActiveWorkout(run)
    versionState.intValue += 1
    val config = store.runtimeConfigV2114()
    val now = System.currentTimeMillis()
    // Throttle example: with an interval of 30 s and the last checkpoint at 100000 ms, a persist
    // at 125000 (25000 ms later) sends nothing and one at 130000 sends. A run not started or
    // already ended never checkpoints.
    if (config.remoteCheckpointEnabled && run.startedAt > 0L && run.endedAt == 0L &&
        now - store.lastCheckpointAtV2114() >= config.autosaveIntervalSeconds * 1000L
    ) {
        // The time is stored before the upload starts, so a failed upload still waits a full
        // interval; runCatching drops the failure.
        store.setLastCheckpointAtV2114(now)
        // startedAt is read here, so the coroutine sends this call's value even if the run changes
        // before it runs.
        val startedAt = run.startedAt
        val snapshot = store.workoutSnapshotV2114(run)
        scope.launch { runCatching { backend.saveWorkoutCheckpointV2114(startedAt, snapshot) } }
    }
}

/** persist after a change of the exercise list or of a set list, keeping the active indices valid. */
internal fun persistStructure(mode: AppMode, run: WorkoutRun, scope: CoroutineScope, store: LocalStore, backend: JohnixBackend, versionState: MutableIntState, messageState: MutableState<String?>) {
    // With 3 exercises and an active index of 5 the index becomes 2; on an empty list
    // coerceAtLeast(0) makes the range 0..0, so it becomes 0.
    run.activeExerciseIndex = run.activeExerciseIndex.coerceIn(0, (run.exercises.size - 1).coerceAtLeast(0))
    // A missing exercise counts as 0 sets, which clamps the set index to 0.
    val sets = run.exercises.getOrNull(run.activeExerciseIndex)?.sets?.size ?: 0
    run.activeSetIndex = run.activeSetIndex.coerceIn(0, (sets - 1).coerceAtLeast(0))
    // Any Exception from persist becomes the on-screen message, and a success clears an earlier
    // one.
    try {
        persist(run, store, mode, scope, backend, versionState)
        messageState.value = null
    } catch (e: Exception) {
        messageState.value = e.vCleanError()
    }
}

/** Arms the background rest alarm for the rest left (background alerts on), else cancels it. */
internal fun armRestAlarm(context: Context, run: WorkoutRun, store: LocalStore) {
    // Called after rest changes so that only the current rest stays scheduled; with notifications
    // off, or a paused or finished rest, any scheduled alarm is cancelled and the screen's tick
    // sounds instead.
    val remaining = run.restRemainingMs()
    if (store.notificationsEnabled() && !run.restPaused && remaining > 0L) {
        RestTimerScheduler.schedule(context, remaining, store.timerSound(), store.timerVibrate())
    } else {
        RestTimerScheduler.cancel(context)
    }
}

/**
 * Toggles a set. A set marked done becomes the exercise's last set, starts its rest (and the
 * background alarm) and moves the focus to the next open set; a second tap reopens it.
 */
internal fun markDone(
    store: LocalStore,
    focusManager: FocusManager,
    run: WorkoutRun,
    context: Context,
    focusTargetState: MutableState<Pair<Int, Int>?>,
    focusSerialState: MutableIntState,
    mode: AppMode,
    scope: CoroutineScope,
    backend: JohnixBackend,
    versionState: MutableIntState,
    exIndex: Int,
    setIndex: Int
) {
    // Out-of-range indices change nothing and save nothing.
    val ex = run.exercises.getOrNull(exIndex) ?: return
    val set = ex.sets.getOrNull(setIndex) ?: return
    // Reopening a done set skips everything below except persist: no rest, alarm or focus change.
    set.done = !set.done
    if (set.done) {
        // A running set timer is paused before the set is stored as the exercise's last set.
        if (set.setTimerRunning) set.pauseSetTimer()
        store.saveLastSet(ex.exercise.name, set)
        // With "collapse completed exercises" on, the exercise folds once its last open set is done.
        if (store.collapseDone() && ex.sets.all { it.done }) ex.collapsed = true
        // The rest length comes from the set just done.
        run.startRest(set.rest)
        armRestAlarm(context, run, store)
        // The focus moves only when some open set remains; the serial bump reruns the scroll
        // effect.
        nextOpenSet(run, exIndex, setIndex)?.let { next ->
            run.activeExerciseIndex = next.first
            run.activeSetIndex = next.second
            focusTargetState.value = next
            focusSerialState.intValue += 1
        }
        // clearFocus(true) forces focus off, closing the keyboard, when the runtime config asks
        // for it.
        if (store.runtimeConfigV2114().keyboardAutoDismiss) focusManager.clearFocus(true)
    }
    persist(run, store, mode, scope, backend, versionState)
}

/** The first open set after (exIndex, setIndex) in list order, else the first open set at all. */
private fun nextOpenSet(run: WorkoutRun, exIndex: Int, setIndex: Int): Pair<Int, Int>? {
    // Every open set of the exercises not skipped, as (exercise, set) pairs in list order.
    // Example: open sets (0,0), (0,1) and (2,0); from (0,1) the result is (2,0), and from (2,0)
    // nothing comes later, so it wraps to (0,0). Null when no set is open.
    val open = run.exercises.flatMapIndexed { ei, ex ->
        if (ex.skipped) emptyList() else ex.sets.indices.filter { !ex.sets[it].done }.map { ei to it }
    }
    return open.firstOrNull { it.first > exIndex || (it.first == exIndex && it.second > setIndex) } ?: open.firstOrNull()
}

/** Runs a reorder of run.exercises and keeps activeExerciseIndex on the same exercise. */
private inline fun keepActiveExercise(run: WorkoutRun, reorder: () -> Unit) {
    // Compared by identity (===), so an exercise equal by value to another is not confused with
    // it. If the active exercise is gone after the reorder, the index falls to 0; a null active
    // leaves the index untouched.
    val active = run.exercises.getOrNull(run.activeExerciseIndex)
    reorder()
    if (active != null) run.activeExerciseIndex = run.exercises.indexOfFirst { it === active }.coerceAtLeast(0)
}

internal fun removeExerciseV2114(
    run: WorkoutRun,
    focusTargetState: MutableState<Pair<Int, Int>?>,
    focusSerialState: MutableIntState,
    mode: AppMode,
    scope: CoroutineScope,
    store: LocalStore,
    backend: JohnixBackend,
    versionState: MutableIntState,
    messageState: MutableState<String?>,
    ei: Int
) {
    // An out-of-range index changes nothing and saves nothing.
    if (ei !in run.exercises.indices) return
    run.exercises.removeAt(ei)
    // Later exercises shift down by one, so active 3 becomes 2 when 1 is removed. Removing the
    // active one keeps its index, now on the next exercise, at its first set; persistStructure
    // clamps it if the removed one was last.
    if (run.activeExerciseIndex > ei) run.activeExerciseIndex -= 1
    else if (run.activeExerciseIndex == ei) run.activeSetIndex = 0
    // A pending focus on the removed exercise or on one after it would point at the wrong card.
    if ((focusTargetState.value?.first ?: -1) >= ei) focusTargetState.value = null
    persistStructure(mode, run, scope, store, backend, versionState, messageState)
}

/**
 * Takes exercise ei out of its group (a lone member left behind is ungrouped too); with
 * unlinkMoveAfterGroup it moves behind the rest of its former group.
 */
internal fun unlinkExercise(
    run: WorkoutRun,
    focusTargetState: MutableState<Pair<Int, Int>?>,
    focusSerialState: MutableIntState,
    mode: AppMode,
    scope: CoroutineScope,
    store: LocalStore,
    backend: JohnixBackend,
    versionState: MutableIntState,
    messageState: MutableState<String?>,
    ei: Int
) {
    val ex = run.exercises.getOrNull(ei) ?: return
    // The group id is read before it is cleared so the former group can still be found.
    val groupId = ex.exercise.groupId
    ex.exercise = ex.exercise.copy(groupId = "", groupType = "")
    if (groupId.isNotBlank()) {
        // The other members only, since ex no longer carries the group id.
        val rest = run.exercises.filter { it.exercise.groupId == groupId }
        if (rest.size == 1) rest[0].exercise = rest[0].exercise.copy(groupId = "", groupType = "")
        // Index of the former group's last member; with no members left lastOrNull is null,
        // nothing matches and last is -1, so no move happens.
        val last = run.exercises.indexOfLast { it === rest.lastOrNull() }
        // Example: a group at 1, 2 and 3 and ex at 1 gives last 3; after the removal the others
        // sit at 1 and 2, and inserting at 3 places ex right after them.
        if (store.runtimeConfigV2114().unlinkMoveAfterGroup && last > ei) {
            keepActiveExercise(run) {
                run.exercises.removeAt(ei)
                run.exercises.add(last, ex)
            }
            // Positions shifted, so a pending focus would point at the wrong card.
            focusTargetState.value = null
        }
    }
    persistStructure(mode, run, scope, store, backend, versionState, messageState)
}

/**
 * Links exercise ei with exercise other as a superset / monster set / circuit: both (and the rest
 * of other's group) share one group id and type, and ei moves right behind that group.
 */
internal fun linkExercise(
    run: WorkoutRun,
    ei: Int,
    other: Int,
    groupType: String,
    mode: AppMode,
    scope: CoroutineScope,
    store: LocalStore,
    backend: JohnixBackend,
    versionState: MutableIntState,
    messageState: MutableState<String?>
) {
    val ex = run.exercises.getOrNull(ei) ?: return
    val partner = run.exercises.getOrNull(other) ?: return
    if (ex === partner) return
    // Reuses the partner's group id, or makes a new one from the clock when the partner has none.
    val groupId = partner.exercise.groupId.ifBlank { "group_${System.currentTimeMillis()}" }
    // Every current member takes the new type so the group keeps a single type; a new id has no
    // members yet.
    run.exercises.filter { it.exercise.groupId == groupId }.forEach { it.exercise = it.exercise.copy(groupType = groupType) }
    partner.exercise = partner.exercise.copy(groupId = groupId, groupType = groupType)
    ex.exercise = ex.exercise.copy(groupId = groupId, groupType = groupType)
    keepActiveExercise(run) {
        run.exercises.removeAt(ei)
        // Looked up after ex is removed, so it finds the last other member, which always exists
        // because the partner now has the id. Example: ex at 0 and the group at 2 and 3 shift to 1
        // and 2; last is 2 and ex goes to 3.
        val last = run.exercises.indexOfLast { it !== ex && it.exercise.groupId == groupId }
        run.exercises.add(last + 1, ex)
    }
    persistStructure(mode, run, scope, store, backend, versionState, messageState)
}

/** Swaps exercise ei for picked, keeping the slot's sets, prescription and group. */
internal fun substituteExercise(
    run: WorkoutRun,
    ei: Int,
    picked: ExerciseInfo,
    mode: AppMode,
    scope: CoroutineScope,
    store: LocalStore,
    backend: JohnixBackend,
    versionState: MutableIntState,
    messageState: MutableState<String?>
) {
    val ex = run.exercises.getOrNull(ei) ?: return
    val old = ex.exercise
    // Only the plan exercise is replaced: the run entry and its logged sets stay in the slot, and
    // the new exercise takes the old set count, reps, rest and group.
    ex.exercise = picked.toPlanExercise(old.sets, old.reps, old.rest).copy(groupId = old.groupId, groupType = old.groupType)
    persistStructure(mode, run, scope, store, backend, versionState, messageState)
}

/**
 * One drag event: dy adds up until it passes half the dragged card's height, then the exercise
 * swaps with its neighbour and the dragging index follows it. Saving waits for the drag's end.
 */
internal fun dragExerciseV2117(
    run: WorkoutRun,
    listState: LazyListState,
    density: Density,
    draggingIndex: MutableState<Int?>,
    dragAccumPx: MutableFloatState,
    scope: CoroutineScope,
    dragDirty: MutableState<Boolean>,
    store: LocalStore,
    mode: AppMode,
    backend: JohnixBackend,
    versionState: MutableIntState,
    ei: Int,
    dy: Float
) {
    // After the first swap the dragged exercise is tracked by draggingIndex; the first event uses
    // ei.
    val from = draggingIndex.value ?: ei
    if (from !in run.exercises.indices) return
    setDragAccumPx(dragAccumPx, dragAccumPx.floatValue + dy)
    // Height of the visible row whose key equals from, relying on position keys; a row that is not
    // visible falls back to 96 dp in pixels.
    val rowPx = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == from }?.size?.toFloat()
        ?: with(density) { 96.dp.toPx() }
    // Example: a 200 px row and 120 px accumulated passes half (100), so the exercise moves down
    // one. At either end of the list, or under half a row, it returns and the distance keeps
    // adding up.
    val to = when {
        dragAccumPx.floatValue > rowPx / 2f && from < run.exercises.lastIndex -> from + 1
        dragAccumPx.floatValue < -rowPx / 2f && from > 0 -> from - 1
        else -> return
    }
    keepActiveExercise(run) {
        val moved = run.exercises.removeAt(from)
        run.exercises.add(to, moved)
    }
    setDraggingExerciseIndex(draggingIndex, to)
    // One row's height is taken off the distance: 120 - 200 leaves -80, which is above -100, so
    // the next event does not swap straight back.
    setDragAccumPx(dragAccumPx, dragAccumPx.floatValue - if (to > from) rowPx else -rowPx)
    setDragDirty(dragDirty, true)
    // Redraws without saving; dragDirty tells the drag's end to save.
    versionState.intValue += 1
}

/** Drag finished: clears the drag state, saves a changed order and reports the drop. */
internal fun finishExerciseDragV2117(
    run: WorkoutRun,
    draggingIndex: MutableState<Int?>,
    dragDirty: MutableState<Boolean>,
    mode: AppMode,
    scope: CoroutineScope,
    store: LocalStore,
    backend: JohnixBackend,
    versionState: MutableIntState,
    messageState: MutableState<String?>,
    listState: LazyListState,
    keyboardVisible: Boolean,
    focusTarget: MutableState<Pair<Int, Int>?>,
    focusSerial: MutableIntState,
    dragAccumPx: MutableFloatState
) {
    // Read before the holders are cleared, so the save and the report see the drag as it ended.
    val dropped = draggingIndex.value
    val moved = dragDirty.value
    setDragAccumPx(dragAccumPx, 0f)
    setDragDirty(dragDirty, false)
    // A drag with no swap saves nothing.
    if (moved) persistStructure(mode, run, scope, store, backend, versionState, messageState)
    emitDiagnosticV2117(
        mode, listState, scope, run, keyboardVisible, focusTarget, focusSerial, draggingIndex, backend, "drag_end",
        buildJsonObject {
            put("to", dropped)
            put("moved", moved)
        }
    )
    // Cleared after the report, so the report's draggingIndex still holds the drop position.
    setDraggingExerciseIndex(draggingIndex, null)
}

/** Fire-and-forget diagnostic event with the list, focus and drag state of the workout screen. */
internal fun emitDiagnosticV2117(
    mode: AppMode,
    listState: LazyListState,
    scope: CoroutineScope,
    run: WorkoutRun,
    keyboardVisible: Boolean,
    focusTarget: MutableState<Pair<Int, Int>?>,
    focusSerial: MutableIntState,
    draggingIndex: MutableState<Int?>,
    backend: JohnixBackend,
    event: String,
    payload: JsonObject
) {
    val body = buildJsonObject {
        // The payload goes in first, so a payload key with the same name as a fixed field is
        // replaced by that field.
        payload.forEach { (key, value) -> put(key, value) }
        put("mode", mode.name)
        put("startedAt", run.startedAt)
        put("exerciseCount", run.exercises.size)
        put("activeExerciseIndex", run.activeExerciseIndex)
        put("activeSetIndex", run.activeSetIndex)
        put("firstVisibleItem", listState.firstVisibleItemIndex)
        put("keyboardVisible", keyboardVisible)
        // The focus target is sent as "exercise:set", or null when there is none.
        put("focusTarget", focusTarget.value?.let { "${it.first}:${it.second}" })
        put("focusSerial", focusSerial.intValue)
        put("draggingIndex", draggingIndex.value)
    }
    // Sent in the given scope; a failure is dropped.
    scope.launch { runCatching { backend.diagnosticV2117(event, body) } }
}

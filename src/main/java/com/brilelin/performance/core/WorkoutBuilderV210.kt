/*
 * Builds a new workout or edits one. `selected` holds the plan's exercises as a snapshot list, and
 * `picked` holds the indices of ticked rows. Both, with the form fields, are keyed on `editPlan`,
 * so opening another plan starts afresh. The move, remove and group helpers edit `selected` and
 * then rewrite or clear `picked`, because the ticks are positions rather than items. The catalog
 * search reruns when the query, category or muscle changes, and shows its matches in a growing
 * window. Both save buttons first set `targetClient`, then run the one `SaveWorkoutAction`, which
 * reads all these states.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Accessibility
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.util.Locale
import java.util.UUID

/**
 * The workout builder: title, date, focus and notes; the chosen exercises (tick rows to move,
 * remove or group them as straight sets, superset or monster set, and to edit sets, target reps
 * and rest); and the catalog to add from by search, category or body map. Save writes the trainer
 * plan (updating editPlan when it has an id) and, for a client build or Save + Assign, the
 * client's copy.
 */
@Composable
fun WorkoutBuilderV210(
    mode: AppMode,
    store: LocalStore,
    backend: JohnixBackend,
    mediaRepo: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    editPlan: WorkoutPlan?,
    client: ClientProfile?,
    clients: List<ClientProfile>,
    onBack: () -> Unit,
    onSaved: (WorkoutPlan) -> Unit
) {
    val scope = rememberCoroutineScope()
    // `toMutableStateList` makes a new list, so edits here do not touch `editPlan.exercises` until
    // a save.
    val selected = remember(editPlan) { editPlan?.exercises.orEmpty().toMutableStateList() }
    // Indices into `selected`, not exercises. Any reorder or removal has to remap or clear them,
    // or the ticks would land on other rows.
    val picked = remember(editPlan) { mutableStateListOf<Int>() }
    val title = remember(editPlan) { mutableStateOf(editPlan?.title.orEmpty()) }
    // A missing or blank date falls back to today as yyyy-MM-dd, which is the form
    // `LocalDate.toString` gives.
    val workoutDate = remember(editPlan) { mutableStateOf(editPlan?.date?.ifBlank { null } ?: LocalDate.now().toString()) }
    val focus = remember(editPlan) { mutableStateOf(editPlan?.focus.orEmpty()) }
    val notes = remember(editPlan) { mutableStateOf(editPlan?.notes.orEmpty()) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    // Overwritten right before each save: the main button resets it to `client`, and the assign
    // dialog sets the chosen client.
    val targetClient = remember(client) { mutableStateOf(client) }
    var assignOpen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    var categoriesOpen by remember { mutableStateOf(false) }
    var muscle by remember { mutableStateOf<String?>(null) }
    var bodyMapOpen by remember { mutableStateOf(false) }
    // The blank key labelled "All" means no category filter; each movement type is its own key and
    // label.
    val categories = remember { listOf("" to "All") + ExerciseCatalog.movementTypes.map { it to it } }
    // The very high limit returns every match, so the count in the "add exercises" header is the
    // full number even though only a window of the matches is drawn.
    val allLocal = remember(query, category.value, muscle) { ExerciseCatalog.search(query, muscle, null, null, category.value, limit = 10_000) }
    // Shares the keys of the search, so any change to a filter resets the window to 100.
    val localVisible = remember(query, category.value, muscle) { mutableIntStateOf(100) }
    // For example, 250 matches draw 100 rows plus a loading row until the window grows.
    val local = allLocal.take(localVisible.intValue)
    // A plan without an id (an AI build handed over) is saved as a new plan.
    val save = SaveWorkoutAction(editPlan?.takeIf { it.id.isNotBlank() }, backend, selected, onSaved, busy, err, title, workoutDate, focus, notes, targetClient)
    // Choosing a category closes the category list. On first composition it sets a flag that is
    // already false.
    LaunchedEffect(category.value) { categoriesOpen = false }

    // Walks the ticked rows from the top. A row moves up unless it is at index 0 or the slot above
    // holds a ticked row that stayed put, so a ticked block at the top holds still. Example:
    // picked {0,1,3} gives 0 kept, 1 kept since 0 is taken, and 3 moved, so picked becomes
    // {0,1,2}.
    fun moveUp() {
        val moved = mutableListOf<Int>()
        picked.sorted().forEach { i -> if (i > 0 && (i - 1) !in moved) { BuilderMoveUpAction(i, selected)(); moved += i - 1 } else moved += i }
        picked.clear(); picked.addAll(moved)
    }
    // Mirrors `moveUp` from the bottom. Example: with lastIndex 4 and picked {2,4}, 4 stays and 2
    // moves down, so picked becomes {3,4}.
    fun moveDown() {
        val moved = mutableListOf<Int>()
        picked.sortedDescending().forEach { i -> if (i < selected.lastIndex && (i + 1) !in moved) { BuilderMoveDownAction(i, selected)(); moved += i + 1 } else moved += i }
        picked.clear(); picked.addAll(moved)
    }
    // Removing from the highest index down keeps the lower indices still to be removed valid. For
    // {1,3}, row 3 goes first, then row 1. The ticks are then cleared because they no longer point
    // anywhere.
    fun removePicked() {
        picked.sortedDescending().forEach { BuilderRemoveAction(selected, it)() }
        picked.clear()
    }
    // Straight sets clear the link; a superset or monster set links the ticked rows under one new id.
    fun group(type: String) {
        // A blank type gives a blank id, which unlinks the rows. Otherwise the id is "g-" plus 8
        // characters of a random UUID. The superset and monster buttons need at least two ticks.
        val id = if (type.isBlank()) "" else "g-" + UUID.randomUUID().toString().take(8)
        // Replacing each element with a copy, rather than changing it in place, is what makes the
        // snapshot list recompose those rows.
        picked.forEach { i -> selected[i] = selected[i].copy(groupId = id, groupType = type) }
        picked.clear()
    }

    Column(Modifier.fillMaxSize().imePadding().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, T.s(lang, "back")) }
            Column(Modifier.weight(1f)) {
                // Shows "edit" only for a plan with a non-blank id; a plan without an id gets the
                // "new" heading.
                Text(T.s(lang, if (editPlan != null && editPlan.id.isNotBlank()) "edit_workout" else "new_workout").uppercase(Locale.ROOT), fontSize = 21.sp, fontWeight = FontWeight.Black)
                if (client != null) Text(T.s(lang, "build_for_client") + " • " + client.displayName, color = accent, fontSize = 10.sp)
            }
        }
        // The weight lets the list take the free space, so the error text and save row stay pinned
        // below it.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "workout_name")) }, placeholder = { Text("Custom Workout") }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OutlinedTextField(workoutDate.value, { workoutDate.value = it }, Modifier.weight(1f), label = { Text("Date (YYYY-MM-DD)") }, singleLine = true)
                        OutlinedTextField(focus.value, { focus.value = it }, Modifier.weight(1f), label = { Text(T.s(lang, "focus")) }, singleLine = true)
                    }
                    OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "workout_notes")) }, minLines = 2, maxLines = 5)
                }
            }
            item {
                Text(T.s(lang, "selected").uppercase(Locale.ROOT) + " (${selected.size})", Modifier.padding(top = 6.dp), color = accent, fontSize = 11.sp, fontWeight = FontWeight.Black)
            }
            // Each row gets its index and the shared lists, so ticking a row adds to or removes
            // from `picked`.
            items(selected.size) { i -> WorkoutBuilderItem(i, selected, mediaRepo, lang, accent, picked) }
            // The bulk action buttons show only while at least one row is ticked.
            if (picked.isNotEmpty()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            OutlinedButton(::moveUp, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 4.dp)) { Text(T.s(lang, "move_up"), fontSize = 10.sp, maxLines = 1) }
                            OutlinedButton(::moveDown, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 4.dp)) { Text(T.s(lang, "move_down"), fontSize = 10.sp, maxLines = 1) }
                            OutlinedButton(::removePicked, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 4.dp)) { Text(T.s(lang, "remove"), fontSize = 10.sp, maxLines = 1) }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            OutlinedButton({ group("") }, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 4.dp)) { Text(T.s(lang, "straight_sets"), fontSize = 10.sp, maxLines = 1) }
                            OutlinedButton({ group("superset") }, Modifier.weight(1f), enabled = picked.size >= 2, contentPadding = PaddingValues(horizontal = 4.dp)) { Text(T.s(lang, "superset"), fontSize = 10.sp, maxLines = 1) }
                            OutlinedButton({ group("monster") }, Modifier.weight(1f), enabled = picked.size >= 2, contentPadding = PaddingValues(horizontal = 4.dp)) { Text(T.s(lang, "monster_set"), fontSize = 10.sp, maxLines = 1) }
                        }
                    }
                }
            }
            item {
                Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(T.s(lang, "add_exercises").uppercase(Locale.ROOT) + " • ${allLocal.size}", color = accent, fontSize = 11.sp, fontWeight = FontWeight.Black)
                    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "search_exercise_muscle")) }, leadingIcon = { Icon(Icons.Default.Search, null) }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton({ bodyMapOpen = true }, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 6.dp)) {
                            Icon(Icons.Default.Accessibility, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp))
                            Text(muscle ?: T.s(lang, "body_map"), fontSize = 10.sp, maxLines = 1)
                        }
                        OutlinedButton({ categoriesOpen = !categoriesOpen }, Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 6.dp)) {
                            Icon(Icons.Default.Category, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp))
                            Text(category.value.ifBlank { T.s(lang, "exercise_type") }, fontSize = 10.sp, maxLines = 1)
                        }
                        if (muscle != null || category.value.isNotBlank() || query.isNotBlank()) {
                            // Clear resets all three filters at once, and the category through
                            // `selectCategory`.
                            TextButton({ muscle = null; selectCategory("", category); query = "" }) { Text(T.s(lang, "clear"), fontSize = 10.sp) }
                        }
                    }
                }
            }
            // When open, the category options appear inline in the list, just above the matches.
            if (categoriesOpen) items(categories.size) { i -> CategoryItem(i, categories, accent, category) }
            // The catalog rows here get no injury records.
            items(local.size) { i -> ExerciseItemContent(this, i, local, selected, mediaRepo, accent, emptyList<InjuryRecord>()) }
            // The loading row shows only while some matches are still outside the window.
            if (local.size < allLocal.size) item { ExerciseLoadingRow(local, allLocal, localVisible, accent) }
        }
        if (err.value.isNotBlank()) Text(err.value, Modifier.padding(top = 4.dp), color = Color(0xFFFF7777), fontSize = 11.sp)
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Resetting `targetClient` to `client` first means a client picked earlier in the
            // assign dialog is not reused by this button.
            Button(
                { targetClient.value = client; scope.launch { save.save() } },
                Modifier.weight(1f).height(48.dp),
                enabled = !busy.value
            ) {
                // A spinner replaces the label while a save is running, and the button is
                // disabled.
                if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
                else Text(T.s(lang, if (client != null) "save_assign" else "save_workout"), fontWeight = FontWeight.Black, maxLines = 1)
            }
            // The extra Save + Assign button is offered only to a trainer with at least one
            // client, on a build not already tied to a client.
            if (client == null && mode == AppMode.TRAINER && clients.isNotEmpty()) {
                OutlinedButton({ assignOpen = true }, Modifier.weight(1f).height(48.dp), enabled = !busy.value) {
                    Text(T.s(lang, "save_assign"), fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }

    // Tapping a client closes the dialog, sets the target and saves. The confirm slot holds only
    // the cancel button.
    if (assignOpen) {
        AlertDialog(
            onDismissRequest = { assignOpen = false },
            confirmButton = { TextButton({ assignOpen = false }) { Text(T.s(lang, "cancel")) } },
            title = { Text(T.s(lang, "save_assign")) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    clients.forEach { c ->
                        TextButton({ assignOpen = false; targetClient.value = c; scope.launch { save.save() } }, Modifier.fillMaxWidth()) {
                            Text(c.displayName, Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        )
    }
    // Choosing a muscle on the body map sets the filter, which reruns the search and resets the
    // window, then closes the picker.
    if (bodyMapOpen) BodyMapPickerV2111(accent, muscle, { muscle = it; bodyMapOpen = false }, { bodyMapOpen = false })
}

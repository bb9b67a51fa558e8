/*
 * Shows the synced plans and, for a trainer, the saved library, with the new and AI-build buttons
 * at the top. Two nullable states drive the dialogs: `notePlan` opens a plan's notes and `assign`
 * opens the client picker. Both are passed down to the cards, so any card can open either dialog.
 * The library loads when trainer mode starts and on refresh. `message` carries the latest
 * assignment result and shows above the plans.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The workouts screen: new and AI-build buttons (trainer), the synced plans as expandable cards, and for the
 * trainer the saved workout library. Assign opens a client picker; the result ("Title → Client" or
 * the error) shows above the list.
 */
@Composable
fun WorkoutListV210(
    mode: AppMode,
    plans: List<WorkoutPlan>,
    clients: List<ClientProfile>,
    backend: JohnixBackend,
    mediaRepo: ExerciseMediaRepository,
    lang: Language,
    accent: Color,
    onStart: (WorkoutPlan) -> Unit,
    onAiBuild: () -> Unit,
    onNew: () -> Unit,
    onEdit: (WorkoutPlan) -> Unit,
    onRefresh: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Set from a plan card to open the notes dialog further down; the dialog clears it when
    // closed.
    val notePlan = remember { mutableStateOf<WorkoutPlan?>(null) }
    // Set by the Assign button of a plan card or a library row.
    val assign = remember { mutableStateOf<WorkoutPlan?>(null) }
    val message = remember { mutableStateOf("") }
    val libraryPlans = remember { mutableStateOf<List<WorkoutPlan>>(emptyList()) }
    // Keyed on mode, so the library loads when trainer mode starts. Leaving trainer mode keeps the
    // list but hides it.
    LaunchedEffect(mode) { if (mode == AppMode.TRAINER) loadLibraryPlans(backend, libraryPlans) }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        item {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(T.s(lang, "workouts").uppercase(Locale.ROOT), Modifier.weight(1f), fontSize = 23.sp, fontWeight = FontWeight.Black)
                // Refresh asks the caller to resync the plans and, only for a trainer, reloads the
                // library as well.
                IconButton({ onRefresh(); if (mode == AppMode.TRAINER) scope.launch { loadLibraryPlans(backend, libraryPlans) } }) { Icon(Icons.Default.Refresh, T.s(lang, "refresh")) }
            }
        }
        // Building a workout is the trainer's, as on HOME: a client's save would land among the trainer's plans.
        if (mode == AppMode.TRAINER) {
            item { NewWorkoutButtonItem(onNew, lang).run { Content() } }
            item {
                OutlinedButton(onAiBuild, Modifier.fillMaxWidth().height(42.dp)) {
                    Icon(Icons.Default.AutoAwesome, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    AiBuildLabel()
                }
            }
        }
        // The message stays until the next assignment overwrites it.
        if (message.value.isNotBlank()) item { Text(message.value, color = accent, fontSize = 11.sp) }
        if (plans.isEmpty()) item { Text(T.s(lang, "no_workout"), color = v210Muted, fontSize = 12.sp) }
        // Keyed by plan id, so a card keeps its expanded state when the list reorders; LazyColumn
        // throws on duplicate keys, so ids must be unique. The expanded state is also keyed on the
        // title, so a renamed plan shows collapsed.
        items(plans, key = { it.id }) { plan ->
            val expanded = remember(plan.id, plan.title) { mutableStateOf(false) }
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = v210Panel)) {
                WorkoutPlanCard(plan, expanded, accent, notePlan, lang, mediaRepo, mode, onEdit, onStart, assign)
            }
        }
        if (mode == AppMode.TRAINER && libraryPlans.value.isNotEmpty()) {
            item { Text("SAVED WORKOUT LIBRARY", Modifier.padding(top = 8.dp), color = accent, fontSize = 11.sp, fontWeight = FontWeight.Black) }
            // Library rows have no key, so any per-row state follows the position rather than the
            // plan.
            items(libraryPlans.value) { plan -> LibraryPlanRow(plan, lang, onStart, onEdit, assign) }
        }
        // The spacer is the last item, so the final card can scroll clear of the bottom edge.
        item { WorkoutScreensSpacer() }
    }

    // Assign: pick the client; assignPlanRequest clears `assign` whatever the outcome.
    assign.value?.let { plan ->
        AlertDialog(
            onDismissRequest = { assign.value = null },
            confirmButton = { TextButton({ assign.value = null }) { Text(T.s(lang, "cancel")) } },
            title = { Text(T.s(lang, "assign_workout") + " • " + cleanWorkoutTitleV214(plan.title)) },
            text = {
                if (clients.isEmpty()) Text(T.s(lang, "no_clients"))
                else Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Each client starts `assignPlanRequest`; the dialog stays up until that call
                    // clears `assign`.
                    clients.forEach { c ->
                        TextButton({ scope.launch { assignPlanRequest(backend, c, plan, message, assign) } }, Modifier.fillMaxWidth()) {
                            Text(c.displayName, Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        )
    }
    // The notes dialog scrolls, so long notes stay readable.
    notePlan.value?.let { plan ->
        AlertDialog(
            onDismissRequest = { notePlan.value = null },
            confirmButton = { TextButton({ notePlan.value = null }) { Text(T.s(lang, "close")) } },
            title = { Text(cleanWorkoutTitleV214(plan.title)) },
            text = { Text(plan.notes, Modifier.verticalScroll(rememberScrollState())) }
        )
    }
}

/** A saved library plan: title line and Edit / Assign / Start. */
@Composable
private fun LibraryPlanRow(plan: WorkoutPlan, lang: Language, onStart: (WorkoutPlan) -> Unit, onEdit: (WorkoutPlan) -> Unit, assign: androidx.compose.runtime.MutableState<WorkoutPlan?>) {
    // Library rows use the second panel colour, which sets them apart from the synced plan cards.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = v210Panel2)) {
        Column(Modifier.padding(horizontal = 9.dp, vertical = 7.dp)) {
            Text(cleanWorkoutTitleV214(plan.title), fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1)
            // A blank focus is dropped along with its separator, giving for example "Legs • 6
            // exercises" or just "6 exercises".
            Text(listOfNotNull(plan.focus.takeIf { it.isNotBlank() }, "${plan.exercises.size} exercises").joinToString(" • "), color = v210Muted, fontSize = 9.sp, maxLines = 1)
            Row(Modifier.fillMaxWidth().padding(top = 5.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Each button gets a click object built for this plan, so the handler carries the
                // plan with it.
                OutlinedButton(EditPlanClick(onEdit, plan), Modifier.weight(1f).height(38.dp), contentPadding = PaddingValues(horizontal = 4.dp)) { EditButtonLabel(lang)(this) }
                OutlinedButton(AssignPlanClick(plan, assign), Modifier.weight(1f).height(38.dp), contentPadding = PaddingValues(horizontal = 4.dp)) { AssignButtonLabel(lang)(this) }
                Button(StartPlanClick(onStart, plan), Modifier.weight(1f).height(38.dp), contentPadding = PaddingValues(horizontal = 4.dp)) { StartButtonLabel(plan, lang)(this) }
            }
        }
    }
}

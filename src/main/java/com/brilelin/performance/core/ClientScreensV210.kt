/*
 * Renders a trainer's client list, one client's detail page and that client's injuries screen as
 * Compose UI. ClientDetailV210 and InjuriesScreenV214 each keep their own state holders. A
 * LaunchedEffect keyed on the client id fills those holders from the backend when a client is
 * opened. User actions go through dialogs that call the backend in a coroutine from the screen's
 * scope and then refresh the affected state. ProfileDataFieldsV210 turns the profile's JSON blob
 * into short summary lines. Most cards are built with ClientSectionV210.
 */
package com.brilelin.performance.core

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

// Client list screen: a header, an optional empty message and one row per
// client, keyed by client id, inside a lazy column.
@Composable
fun ClientListV210(
    clients: List<ClientProfile>,
    lang: Language,
    accent: Color,
    onClient: (ClientProfile) -> Unit
) {
    // The header item is added unconditionally, so an empty list still shows the title and hint,
    // followed by the empty message.
    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        item { ClientListV210Header(lang) }
        // When the list is empty, the items call below adds no rows, so the message is the only
        // body content.
        if (clients.isEmpty()) item { ClientListV210Empty(lang) }
        // Keying by client id keeps each row's identity when the list reorders; LazyColumn rejects
        // two clients with the same id.
        items(clients, key = { it.id }) { client ->
            ClientListV210Item(client, lang, accent, onClient)
        }
    }
}

@Composable
private fun ClientListV210Header(lang: Language) {
    Column(Modifier.padding(bottom = 4.dp)) {
        // Kotlin's uppercase() uses root-locale rules, so the casing does not follow the selected
        // language.
        Text(T.s(lang, "clients").uppercase(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = Color.White)
        Text(T.s(lang, "open_client_hint"), color = v210Muted, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun ClientListV210Empty(lang: Language) {
    Text(T.s(lang, "no_clients"), color = v210Muted)
}

// The whole card is the tap target and hands the tapped client to onClient.
@Composable
private fun ClientListV210Item(client: ClientProfile, lang: Language, accent: Color, onClient: (ClientProfile) -> Unit) {
    Card(onClick = { onClient(client) }, modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Row(Modifier.fillMaxWidth().padding(13.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(client.displayName, color = Color.White, fontWeight = FontWeight.Black)
                // isNullOrBlank also smart-casts email to non-null, so Text gets a String; an
                // email that is only spaces is hidden as well.
                if (!client.email.isNullOrBlank()) Text(client.email, color = v210Muted, style = MaterialTheme.typography.bodySmall)
                // Goals is non-null here, so only blank goals hide the line; goals "Strength"
                // render as "<goals label>: Strength".
                if (client.goals.isNotBlank()) Text("${T.s(lang, "goals")}: ${client.goals}", color = v210Muted, style = MaterialTheme.typography.bodySmall)
            }
            // Status is shown exactly as stored, without translation.
            Text(client.status, color = accent, fontWeight = FontWeight.Black, fontSize = 11.sp)
        }
    }
}

@Composable
fun ClientDetailV210(
    client: ClientProfile,
    trainerPlans: List<WorkoutPlan>,
    backend: JohnixBackend,
    lang: Language,
    accent: Color,
    onBack: () -> Unit,
    onBuildForClient: () -> Unit,
    onInjuries: () -> Unit,
) {
    // Coroutines launched from the assign dialog belong to this composition and are cancelled when
    // the detail page leaves it.
    val scope = rememberCoroutineScope()
    // The holders are remembered without a key, so on a client switch they keep the previous
    // client's values until refresh overwrites each one in turn.
    val check = remember { mutableStateOf<ClientCheckIn?>(null) }
    val assigned = remember { mutableStateOf<List<WorkoutPlan>>(emptyList()) }
    val logs = remember { mutableStateOf<List<ClientLogSummary>>(emptyList()) }
    val videos = remember { mutableStateOf<List<VideoItem>>(emptyList()) }
    val exerciseNotes = remember { mutableStateOf<List<ExerciseNoteSummary>>(emptyList()) }
    val injuries = remember { mutableStateOf<List<InjuryRecord>>(emptyList()) }
    // True while one assignment request runs; every plan button in the dialog reads it to disable
    // itself.
    val assigning = remember { mutableStateOf(false) }
    // Holds either the success text or a cleaned error; an empty string hides the message item.
    val message = remember { mutableStateOf("") }
    val assignDialog = remember { mutableStateOf(false) }

    // Reload everything shown for this client whenever another client is opened
    LaunchedEffect(client.id) {
        refresh(backend, client, check, assigned, logs, videos, exerciseNotes, injuries)
    }
    // System back does the same as the header's arrow button.
    BackHandler(onBack = onBack)

    // The dialog's only button closes it; picking a plan also closes it, but only after the
    // assignment finishes or fails.
    if (assignDialog.value) {
        AlertDialog(
            onDismissRequest = { assignDialog.value = false },
            confirmButton = {
                TextButton(onClick = { assignDialog.value = false }) { Text(T.s(lang, "close")) }
            },
            title = { Text(T.s(lang, "assign_workout")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One button per trainer plan in the order given; an empty list leaves the
                    // column empty.
                    trainerPlans.forEach { plan ->
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // Set before the network call, so the next recomposition
                                    // disables all plan buttons until the request ends.
                                    assigning.value = true
                                    try {
                                    // If this throws, the success message and the reload below are
                                    // both skipped and the catch sets the error text.
                                    backend.assignWorkout(client.id, plan.id)
                                    message.value = T.s(lang, "workout_assigned")
                                    // Reloading after success makes the newly assigned plan show
                                    // up in the assignments list; the call also re-fetches every
                                    // other section.
                                    refresh(backend, client, check, assigned, logs, videos, exerciseNotes, injuries)
                                    } catch (e: Exception) {
                                        // A failed assignment shows its error in place of the success message.
                                        message.value = vCleanError(e)
                                    }
                                    // This runs after both the success path and the caught
                                    // failure, so the buttons are re-enabled and the dialog closes
                                    // either way.
                                    assigning.value = false
                                    assignDialog.value = false
                                }
                            },
                            enabled = !assigning.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(cleanWorkoutTitleV214(plan.title)) }
                    }
                }
            },
        )
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        // Item order fixes the page layout: header, profile, goals and restrictions, injuries,
        // notes, check-in, then actions.
        item { ClientDetailHeader(onBack, lang, client, accent) }
        item { ClientProfileCard(lang, accent, client) }
        item { ClientSportEatingCard(lang, accent, client) }
        item { InjuriesItem(accent, onInjuries, injuries) }
        item { ClientTrainerNotesCard(lang, accent, client, exerciseNotes) }
        item { LatestCheckInItem(lang, accent, check) }
        // With no trainer plans the dialog would list nothing, so the assign button stays off
        // then and during an assignment.
        item { ClientDetailActionsItem(trainerPlans, onBuildForClient, assigning, assignDialog, lang)(this) }
        // Shown only after an assignment attempt has written a message.
        if (message.value.isNotBlank()) {
            item { ClientDetailMessageItem(accent, message)(this) }
        }
        item { ClientDetailAssignedItem(lang, accent)(this) }
        if (assigned.value.isEmpty()) {
            item { Text(T.s(lang, "no_assignments"), color = v210Muted) }
        } else {
            // At most the first 15 assigned plans, in backend order, with their ids as keys.
            items(assigned.value.take(15), key = { it.id }) { plan ->
                ClientSectionV210(cleanWorkoutTitleV214(plan.title), accent) {
                    // Sources that assignmentSourceLabelV210 does not recognise fall back to the
                    // generic "assigned" text.
                    Text(assignmentSourceLabelV210(plan, lang) ?: T.s(lang, "assigned"), color = v210Muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item { Text(T.s(lang, "recent_performance").uppercase(), color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black) }
        if (logs.value.isEmpty()) {
            item { Text(T.s(lang, "no_client_workouts"), color = v210Muted) }
        } else {
            // At most the first 10 logs; each card shows only "<log label> #<id>" and has an empty
            // body.
            items(logs.value.take(10), key = { it.id }) { log ->
                ClientSectionV210("${T.s(lang, "log")} #${log.id}", accent) {}
            }
        }
        item { Text(T.s(lang, "videos").uppercase(), color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black) }
        if (videos.value.isEmpty()) {
            item { Text(T.s(lang, "no_videos"), color = v210Muted) }
        } else {
            // The trimmed list is captured once, so the key lambda and the item content index into
            // the same list of at most 8 entries.
            val shownVideos = videos.value.take(8)
            // Index-based items, keyed by the video id at that index.
            items(shownVideos.size, key = { shownVideos[it].id }) { index ->
                ClientDetailVideoItem(shownVideos, accent, lang)(this, index)
            }
        }
        // Trailing space so the last card is not flush with the screen edge.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

@Composable
private fun ClientDetailHeader(
    onBack: () -> Unit,
    lang: Language,
    profile: ClientProfile,
    accent: Color,
    ) {
            // Header row: a back arrow, then the name and subtitle taking the free width, then the
            // raw status.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onBack) { Text("←") }
                Column(Modifier.weight(1f)) {
                    Text(profile.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = Color.White)
                    // For id 42 and goals "Mobility" this reads "<client profile label> #42 ·
                    // Mobility".
                    Text("${T.s(lang, "client_profile")} #${profile.id} · ${profile.goals}", style = MaterialTheme.typography.bodySmall, color = v210Muted)
                }
                Text(profile.status, color = accent, fontWeight = FontWeight.Black)
            }
}

@Composable
private fun ClientProfileCard(
    lang: Language,
    accent: Color,
    profile: ClientProfile,
    ) {
            ClientSectionV210(T.s(lang, "profile").uppercase(), accent) {

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Read-only fields with a no-op onValueChange only display values; typing
                    // changes nothing.
                    OutlinedTextField(profile.displayName, {}, readOnly = true, label = { Text(T.s(lang, "client")) }, modifier = Modifier.weight(1f))
                    // A null email shows as an empty field.
                    OutlinedTextField(profile.email.orEmpty(), {}, readOnly = true, label = { Text(T.s(lang, "email")) }, modifier = Modifier.weight(1f))
                }

                // Onboarding answers (experience, training days, equipment, height, weight) live in
                // the profile data JSON.
                ProfileDataFieldsV210(profile.profileData, lang)

            }
}

@Composable
private fun ClientSportEatingCard(
    lang: Language,
    accent: Color,
    profile: ClientProfile,
    ) {
            // This card reuses the "client_profile" label as its title and shows goals and
            // restrictions full width.
            ClientSectionV210(T.s(lang, "client_profile").uppercase(), accent) {
                OutlinedTextField(profile.goals, {}, readOnly = true, label = { Text(T.s(lang, "goals")) }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(profile.restrictions, {}, readOnly = true, label = { Text(T.s(lang, "restrictions")) }, modifier = Modifier.fillMaxWidth())
            }
}

// Body of the client-detail injuries card (InjuriesItem supplies the card and its title).
@Composable
internal fun ColumnScope.InjuriesContent(
    onInjuries: () -> Unit,
    injuriesState: MutableState<List<InjuryRecord>>,
    ) {
                // Only the exact lowercase status "active" counts; for statuses active, resolved,
                // active the count is 2.
                val activeCount = injuriesState.value.count { it.status == "active" }

                Text("Active injuries: $activeCount", color = Color.White, fontWeight = FontWeight.Black)
                // The reassurance line appears only when nothing is active.
                if (activeCount == 0) {
                    Text("No active injury flagged. Progression automation remains allowed.", color = v210Muted, style = MaterialTheme.typography.bodySmall)
                }

                // The button only calls onInjuries; what it opens is up to the caller.
                Button(onClick = onInjuries, colors = ButtonDefaults.buttonColors(containerColor = v210Panel2)) {
                    Text("Injury check / history", color = Color.White)
                }
}

@Composable
private fun ClientTrainerNotesCard(
    lang: Language,
    accent: Color,
    profile: ClientProfile,
    exerciseNotesState: MutableState<List<ExerciseNoteSummary>>,
    ) {
            ClientSectionV210(T.s(lang, "coach_notes").uppercase(), accent) {
                OutlinedTextField(
                    value = profile.coachNotes,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(T.s(lang, "notes")) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 4
                )
                // The card shows only the number of exercise notes, not their text.
                Text(
                    "${T.s(lang, "exercise_notes")}: ${exerciseNotesState.value.size}",
                    color = accent,
                    style = MaterialTheme.typography.bodySmall
                )
            }
}

// Loads each client resource independently, so a failed call only leaves its own state
// null (check-in) or empty (lists) while the other loads still run.
private suspend fun refresh(
    backend: JohnixBackend,
    profile: ClientProfile,
    checkIn: MutableState<ClientCheckIn?>,
    plans: MutableState<List<WorkoutPlan>>,
    logs: MutableState<List<ClientLogSummary>>,
    videos: MutableState<List<VideoItem>>,
    notes: MutableState<List<ExerciseNoteSummary>>,
    injuries: MutableState<List<InjuryRecord>>
) {
    // The calls run one after another, each awaited before the next starts, so a slow call delays
    // every section loaded after it.
    checkIn.value = runCatching { backend.latestClientCheckIn(profile.id) }.getOrNull()
    // This list fills the detail page's assignments section.
    plans.value = runCatching { backend.allClientPlans(profile.id) }.getOrDefault(emptyList())
    logs.value = runCatching { backend.clientLogs(profile.id) }.getOrDefault(emptyList())
    videos.value = runCatching { backend.videos(profile.id) }.getOrDefault(emptyList())
    notes.value = runCatching { backend.clientExerciseNotes(profile.id) }.getOrDefault(emptyList())
    injuries.value = runCatching { backend.injuries(profile.id) }.getOrDefault(emptyList())
}

/**
 * Wraps caller content in a panel-coloured card whose first child is the accent-coloured title;
 * the content lambda runs in the card's Column scope.
 */
@Composable internal fun ClientSectionV210(title: String, accent: Color, content: @Composable ColumnScope.() -> Unit) { Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) { Column(Modifier.fillMaxWidth().padding(13.dp)) { Text(title, color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black); content() } } }
@Composable fun ProfileDataFieldsV210(json: String, language: Language) {
    // A blank string or the literal JSON null renders nothing and returns before any parsing.
    if (json.isBlank() || json == "null") return
    // Unparseable profile data shows nothing
    val root = remember(json) { runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull() } ?: return
    // First present key wins; arrays are joined from their primitive entries
    fun value(vararg keys: String): String {
        // Keys are tried in the order given, and the first key present wins even when its value is
        // empty. With {"training_days":"","days_per_week":"4"}, days comes out as "" and the line
        // is hidden.
        val element = keys.firstNotNullOfOrNull { key -> root[key] } ?: return ""
        // A JSON null primitive gives "". ["dumbbells","bands"] gives "dumbbells, bands". Nested
        // objects inside an array are dropped, and an object value gives "".
        return when (element) {
            is JsonPrimitive -> element.contentOrNull.orEmpty()
            is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.joinToString(", ")
            else -> ""
        }
    }
    val experience = value("experience", "training_experience")
    val days = value("trainingDays", "training_days", "days_per_week")
    val minutes = value("sessionMinutes", "session_minutes")
    val equipment = value("equipment", "equipment_access")
    val height = value("heightCm", "height_cm")
    val weight = value("weightKg", "weight_kg")
    if (experience.isNotBlank()) Text("Experience: $experience", color = v210Muted, modifier = Modifier.padding(top = 4.dp))
    // Days "4" and minutes "45" render "<train label>: 4 days/week • 45 min/session"; minutes
    // alone render "45 min/session" with no separator, since the builder is still empty.
    if (days.isNotBlank() || minutes.isNotBlank()) Text(buildString { if (days.isNotBlank()) append("${T.s(language, "train_tab")}: $days days/week"); if (minutes.isNotBlank()) { if (isNotEmpty()) append(" • "); append("$minutes min/session") } }, color = v210Muted, modifier = Modifier.padding(top = 4.dp))
    if (equipment.isNotBlank()) Text("${T.s(language, "equipment")}: $equipment", color = v210Muted, modifier = Modifier.padding(top = 4.dp))
    // Height "180" and weight "82" render "180 cm • 82 kg"; either value alone renders without the
    // bullet.
    if (height.isNotBlank() || weight.isNotBlank()) Text(buildString { if (height.isNotBlank()) append("$height cm"); if (weight.isNotBlank()) { if (isNotEmpty()) append(" • "); append("$weight kg") } }, color = v210Muted, modifier = Modifier.padding(top = 4.dp))
}
/**
 * The source is lowercased before matching, so "Fitness_Chat" matches; anything unlisted returns
 * null for the caller's fallback.
 */
private fun assignmentSourceLabelV210(p: WorkoutPlan, lang: Language): String? = when (p.source.lowercase()) {
    "johnix_trainer", "johnix_app" -> T.s(lang, "train_with_alex")
    "fitness_chat" -> T.s(lang, "gym_projects") + " • " + T.s(lang, "synced_plan")
    else -> null
}

// Shows the injuries screen for a client:
// it keeps the injury list and dialog state, starts a refresh, and lays out the list.
@Composable
fun InjuriesScreenV214(
    client: ClientProfile,
    backend: JohnixBackend,
    canEdit: Boolean,
    color: Color,
    onBack: () -> Unit
) {
    // Save actions launch in this scope, so they are cancelled when the injuries screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The holders themselves go to the save actions and the injury cards; the delegated vars read
    // and write the same states here.
    val injuriesState = remember { mutableStateOf<List<InjuryRecord>>(emptyList()) }
    val editingState = remember { mutableStateOf<InjuryRecord?>(null) }
    val showEditorState = remember { mutableStateOf(false) }
    val coachTargetState = remember { mutableStateOf<InjuryRecord?>(null) }
    val photoTargetState = remember { mutableStateOf<InjuryRecord?>(null) }
    val busyState = remember { mutableStateOf(false) }
    val messageState = remember { mutableStateOf("") }
    // Injuries, busy and message are read-only delegates here; the holders passed to the helpers
    // are the only route for writing them.
    val injuries by injuriesState
    var editing by editingState
    var showEditor by showEditorState
    var coachTarget by coachTargetState
    var photoTarget by photoTargetState
    val busy by busyState
    val message by messageState

    // The helper receives the holder itself and writes the loaded list into it.
    LaunchedEffect(client.id) { injuriesScreenV214Refresh(backend, client, injuriesState) }
    BackHandler(onBack = onBack)

    // The record being edited is read once and shared by the dialog and its save callback.
    val editingRecord = editing
    // Add mode is showEditor with no record, which passes existing = null; edit mode is a non-null
    // editing record, and either condition opens the dialog.
    if (showEditor || editingRecord != null) {
        InjuryEditDialogV214(
            existing = editingRecord,
            onDismiss = { showEditor = false; editing = null },
            onSave = { payload ->
                injuryEditSubmit(scope, backend, client, editingRecord, canEdit, injuriesState, messageState, editingState, showEditorState, busyState, payload)
            }
        )
    }
    // Save helpers get the state holders, so they read the current list when they finish, not a
    // copy taken at composition.
    coachTarget?.let { injury ->
        InjuryCoachDialogV214(
            injury = injury,
            onDismiss = { coachTarget = null },
            onSave = { notes, restrictions ->
                injuryNotesSubmit(scope, backend, injury, busyState, messageState, coachTargetState, client, injuriesState, notes, restrictions)
            }
        )
    }
    // The trailing lambda clears photoTarget, which removes the photo dialog on the next
    // recomposition.
    photoTarget?.let { injury -> InjuryPhotoDialogV214(injury, backend) { photoTarget = null } }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Add only sets showEditor, and busy disables it while a save runs.
        item { injuriesHeader(onBack, client, color, { showEditor = true }, busy) }
        if (message.isNotBlank()) item { injuriesMessage(color, message) }
        if (injuries.isEmpty()) item { emptyInjuriesPlaceholder() }
        // Row keys must be unique; LazyColumn throws on a duplicate id. Each card gets the
        // screen's holders, so photo, edit, coach note, resolve/reopen and delete all act here.
        val rows = injuries
        items(rows.size, key = { rows[it].id }) { index ->
            InjuryItemContent(rows, canEdit, photoTargetState, scope, backend, client, editingState, coachTargetState, busyState, messageState, injuriesState)(this, index)
        }
    }
}

// Back arrow, title with the client's name, and the add button (off while a save runs).
@Composable
private fun injuriesHeader(onBack: () -> Unit, client: ClientProfile, color: Color, onAdd: () -> Unit, busy: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("←") }
        Column(Modifier.weight(1f)) {
            Text("INJURIES & LIMITATIONS", color = color, fontSize = 12.sp, fontWeight = FontWeight.Black)
            Text(client.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = Color.White)
        }
        // Disabled while busy, so a new record cannot be opened during a save.
        Button(onClick = onAdd, enabled = !busy) { Text("Add") }
    }
}

@Composable
private fun injuriesMessage(color: Color, message: String) {
    Text(message, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun emptyInjuriesPlaceholder() {
    Text("No injuries or limitations recorded.", color = v210Muted)
}

// Trainer dialog for the coach note and the training restriction of one injury; both fields start
// from what the injury already holds.
@Composable
private fun InjuryCoachDialogV214(
    injury: InjuryRecord,
    onDismiss: () -> Unit,
    onSave: (coachingNotes: String, trainingRestrictions: String) -> Unit,
) {
    // Keyed on the injury id, so switching to another injury reloads both fields, while edits to
    // the same injury survive recomposition.
    var notes by remember(injury.id) { mutableStateOf(injury.coachingNotes) }
    var restrictions by remember(injury.id) { mutableStateOf(injury.trainingRestrictions) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Coach note / training restriction") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Shows which injury is being annotated, for example "Knee • Patellar pain".
                Text(injury.bodyArea + " • " + injury.problemName, color = v210Muted)
                OutlinedTextField(notes, { notes = it }, label = { Text("Coach note") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
                OutlinedTextField(restrictions, { restrictions = it }, label = { Text("Training restriction") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
            }
        },
        confirmButton = { TextButton({ onSave(notes, restrictions) }) { Text("Save") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } }
    )
}

// The injury edit dialog holds the form state for one injury record and lays out its fields
// inside an alert dialog.
@Composable
private fun InjuryEditDialogV214(
    existing: InjuryRecord?,
    onDismiss: () -> Unit,
    onSave: (InjuryEditPayloadV214) -> Unit,
) {
    // Every form field is keyed on the record id, with null in add mode, so opening a different
    // record resets the form to that record's values.
    var bodyArea by remember(existing?.id) { mutableStateOf(existing?.bodyArea ?: "") }
    // New records default to side "bilateral" and, below, status "active".
    var side by remember(existing?.id) { mutableStateOf(existing?.side ?: "bilateral") }
    var problem by remember(existing?.id) { mutableStateOf(existing?.problemName ?: "") }
    // Pain is held as text so the field accepts any typing; a missing level shows as "0". On save,
    // blank or non-numeric text becomes 0 and numbers are clamped to 0-10.
    var pain by remember(existing?.id) { mutableStateOf((existing?.painLevel ?: 0).toString()) }
    var started by remember(existing?.id) { mutableStateOf(existing?.dateStarted ?: "") }
    var status by remember(existing?.id) { mutableStateOf(existing?.status ?: "active") }
    var moves by remember(existing?.id) { mutableStateOf(existing?.aggravatingMovements ?: "") }
    var avoid by remember(existing?.id) { mutableStateOf(existing?.exercisesToAvoid ?: "") }
    var notes by remember(existing?.id) { mutableStateOf(existing?.notes ?: "") }
    // The attachment always starts null, in edit mode too; only a file picked in this dialog
    // reaches the payload.
    var uri by remember { mutableStateOf<Uri?>(null) }
    var sidePicker by remember { mutableStateOf(false) }
    var statusPicker by remember { mutableStateOf(false) }
    // A cancelled pick delivers null and keeps any previously picked file.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { picked -> if (picked != null) uri = picked }

    // Save is enabled only when body area and problem name are non-blank; the date goes into the
    // payload unchecked.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "Add injury / limitation" else "Edit injury / limitation") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.heightIn(max = 560.dp)) {
                item { OutlinedTextField(bodyArea, { bodyArea = it }, label = { Text("Body area / injury type") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                // Side is stored lowercase as one of three fixed values; only the label is
                // capitalised.
                item { Box { OutlinedButton({ sidePicker = true }) { Text("Side: ${side.replaceFirstChar { it.uppercase() }}") }; DropdownMenu(expanded = sidePicker, onDismissRequest = { sidePicker = false }) { listOf("left", "right", "bilateral").forEach { item -> DropdownMenuItem({ Text(item.replaceFirstChar { it.uppercase() }) }, { side = item; sidePicker = false }) } } } }
                item { OutlinedTextField(problem, { problem = it }, label = { Text("Problem name / limitation") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                // The text is passed through unfiltered, so letters and decimals can be typed here
                // and are only converted on save.
                item { OutlinedTextField(pain, { pain = it }, label = { Text("Pain level / severity") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                // The placeholder shows the expected format, but any text is stored as typed.
                item { OutlinedTextField(started, { started = it }, label = { Text("Date started") }, placeholder = { Text("YYYY-MM-DD") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                // Status can only be "active" or "resolved" from this picker.
                item { Box { OutlinedButton({ statusPicker = true }) { Text("Status: ${status.replaceFirstChar { it.uppercase() }}") }; DropdownMenu(expanded = statusPicker, onDismissRequest = { statusPicker = false }) { listOf("active", "resolved").forEach { item -> DropdownMenuItem({ Text(item.replaceFirstChar { it.uppercase() }) }, { status = item; statusPicker = false }) } } } }
                item { OutlinedTextField(moves, { moves = it }, label = { Text("Aggravating movements") }, modifier = Modifier.fillMaxWidth(), minLines = 2) }
                item { OutlinedTextField(avoid, { avoid = it }, label = { Text("Exercises to avoid or modify") }, modifier = Modifier.fillMaxWidth(), minLines = 2) }
                item { OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth(), minLines = 2) }
                // Each button filters the system picker by MIME type, either PDF or any image;
                // Remove appears only once a file has been picked.
                item { Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { OutlinedButton({ launcher.launch("application/pdf") }) { Text("PDF") }; OutlinedButton({ launcher.launch("image/*") }) { Text("Image") }; if (uri != null) TextButton({ uri = null }) { Text("Remove") } } }
            }
        },
        confirmButton = { TextButton({ onSave(InjuryEditPayloadV214(bodyArea, side, problem, pain.toIntOrNull()?.coerceIn(0, 10) ?: 0, started, status, moves, avoid, notes, uri)) }, enabled = bodyArea.isNotBlank() && problem.isNotBlank()) { Text("Save") } }, dismissButton = { TextButton(onDismiss) { Text("Cancel") } }
    )
}

// Small state readers and writers that the client detail, injury and dialog screens use to update
// their local state.
private fun readPhotoBytes(state: MutableState<ByteArray?>): ByteArray? = state.value

/**
 * Each helper here only reads or assigns the holder's value; an assignment recomposes whatever
 * read that holder.
 */
private fun readPhotoFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writePhotoFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The holder type is non-null, so this setter cannot clear a check-in.
 */
private fun setClientCheckIn(state: MutableState<ClientCheckIn>, value: ClientCheckIn) {
    state.value = value
}

private fun setClientWorkoutPlans(state: MutableState<List<WorkoutPlan>>, value: List<WorkoutPlan>) {
    state.value = value
}

private fun setClientLogSummaries(state: MutableState<List<ClientLogSummary>>, value: List<ClientLogSummary>) {
    state.value = value
}

private fun setClientVideos(state: MutableState<List<VideoItem>>, value: List<VideoItem>) {
    state.value = value
}

private fun setClientExerciseNotes(state: MutableState<List<ExerciseNoteSummary>>, value: List<ExerciseNoteSummary>) {
    state.value = value
}

private fun setClientInjuries(state: MutableState<List<InjuryRecord>>, value: List<InjuryRecord>) {
    state.value = value
}

private fun setClientText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The only helper in this group marked internal, so code elsewhere in the module can call it.
 */
internal fun setInjuriesList(state: MutableState<List<InjuryRecord>>, value: List<InjuryRecord>) {
    state.value = value
}

private fun setInjuryRecord(state: MutableState<InjuryRecord?>, value: InjuryRecord?) {
    state.value = value
}

/**
 * The holder type is nullable, so null is accepted as a value.
 */
private fun setInjuriesText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setInjuryEditText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Both the holder and the value are non-null Uri, so this setter cannot clear an attachment.
 */
private fun setInjuryEditUri(state: MutableState<Uri>, value: Uri) {
    state.value = value
}

/**
 * Accepts null, which leaves the holder empty for readPhotoBytes to return.
 */
private fun writePhotoBytes(state: MutableState<ByteArray?>, value: ByteArray?) {
    state.value = value
}

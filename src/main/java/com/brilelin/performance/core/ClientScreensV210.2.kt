package com.brilelin.performance.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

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
    // Coroutines launched from this scope are cancelled when this screen leaves composition,
    // including an assignment still in flight.
    val scope = rememberCoroutineScope()
    // These are plain remember states, so they reset when the activity is recreated; the effect
    // below then loads them again.
    val check = remember { mutableStateOf<ClientCheckIn?>(null) }
    val assigned = remember { mutableStateOf<List<WorkoutPlan>>(emptyList()) }
    val logs = remember { mutableStateOf<List<ClientLogSummary>>(emptyList()) }
    val videos = remember { mutableStateOf<List<VideoItem>>(emptyList()) }
    val exerciseNotes = remember { mutableStateOf<List<ExerciseNoteSummary>>(emptyList()) }
    val injuries = remember { mutableStateOf<List<InjuryRecord>>(emptyList()) }
    val assigning = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val assignDialog = remember { mutableStateOf(false) }

    // Reload everything shown for this client whenever another client is opened
    LaunchedEffect(client.id) {
        // Refresh receives the state holders themselves, so the same call serves the first load
        // and the reload after an assignment.
        refresh(backend, client, check, assigned, logs, videos, exerciseNotes, injuries)
    }
    // System back does the same as the header arrow.
    BackHandler(onBack = onBack)

    // The confirm button only closes; assigning happens by picking a plan.
    if (assignDialog.value) {
        AlertDialog(
            onDismissRequest = { assignDialog.value = false },
            confirmButton = {
                TextButton(onClick = { assignDialog.value = false }) { Text(T.s(lang, "close")) }
            },
            title = { Text(T.s(lang, "assign_workout")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    trainerPlans.forEach { plan ->
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // The flag disables every plan button here and the main assign
                                    // button while the call runs, so a second tap cannot start a
                                    // parallel assignment.
                                    assigning.value = true
                                    backend.assignWorkout(client.id, plan.id)
                                    message.value = T.s(lang, "workout_assigned")
                                    // Reload before clearing the flag and closing the dialog, so
                                    // the buttons stay disabled until the assigned list already
                                    // shows the new plan.
                                    refresh(backend, client, check, assigned, logs, videos, exerciseNotes, injuries)
                                    assigning.value = false
                                    assignDialog.value = false
                                }
                            },
                            enabled = !assigning.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(plan.name) }
                    }
                }
            },
        )
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        item { ClientDetailHeader(onBack, lang, client, accent) }
        item { ClientProfileCard(lang, accent, client) }
        item { ClientSportEatingCard(lang, accent, client) }
        // The card gets the state holder rather than its value, so only the card reads the list
        // and updates when injuries arrive.
        item { ClientInjuryCard(accent, onInjuries, injuries) }
        item { ClientTrainerNotesCard(lang, accent, client, exerciseNotes) }
        item {
            PerformanceCard {
                Text(T.s(lang, "latest_check_in"), color = accent, fontWeight = FontWeight.Black)
                // Only whether a check-in exists is shown, not its contents.
                Text(
                    if (check.value != null) T.s(lang, "checked_in") else T.s(lang, "no_check_in"),
                    color = PerformanceFlowColors.Muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onBuildForClient, modifier = Modifier.weight(1f)) {
                    Text(T.s(lang, "build_for_client"))
                }
                // With no trainer plans the dialog would list nothing, so the button stays off
                // then and during an assignment.
                Button(
                    onClick = { assignDialog.value = true },
                    enabled = trainerPlans.isNotEmpty() && !assigning.value,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(T.s(lang, "assign_workout"))
                }
            }
        }
        // The message stays until this screen leaves composition; a blank string hides the row.
        if (message.value.isNotBlank()) {
            item { Text(message.value, color = accent, fontWeight = FontWeight.Black) }
        }
        item { Text(T.s(lang, "assigned_workouts"), color = accent, fontWeight = FontWeight.Black) }
        if (assigned.value.isEmpty()) {
            item { Text(T.s(lang, "no_assigned_workouts"), color = PerformanceFlowColors.Muted) }
        } else {
            // Lazy keys must be unique, so two assigned plans with the same id would fail here;
            // only the first 15 in returned order are shown.
            items(assigned.value.take(15), key = { it.id }) { plan ->
                PerformanceCard {
                    Text(plan.name, color = PerformanceFlowColors.Text, fontWeight = FontWeight.Black)
                    Text(T.s(lang, "assigned"), color = accent, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item { Text(T.s(lang, "recent_logs"), color = accent, fontWeight = FontWeight.Black) }
        if (logs.value.isEmpty()) {
            item { Text(T.s(lang, "no_logs"), color = PerformanceFlowColors.Muted) }
        } else {
            // Same unique-key rule; only the first 10 logs are listed.
            items(logs.value.take(10), key = { it.id }) { log ->
                PerformanceCard {
                    // Each log is shown by its id only, e.g. id 42 becomes "#42" after the
                    // translated label.
                    Text("${T.s(lang, "log")} #${log.id}", color = PerformanceFlowColors.Text)
                }
            }
        }
        item { Text(T.s(lang, "videos"), color = accent, fontWeight = FontWeight.Black) }
        if (videos.value.isEmpty()) {
            item { Text(T.s(lang, "no_videos"), color = PerformanceFlowColors.Muted) }
        } else {
            // Same unique-key rule; only the first 8 videos are listed.
            items(videos.value.take(8), key = { it.id }) { video ->
                PerformanceCard {
                    Text("${T.s(lang, "video")} #${video.id}", color = PerformanceFlowColors.Text)
                }
            }
        }
        // Bottom space keeps the last card clear of the screen edge.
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
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onBack) { Text("←") }
                Column(Modifier.weight(1f)) {
                    Text("${profile.firstName} ${profile.lastName}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = PerformanceFlowColors.Text)
                    Text("${T.s(lang, "client_record")} #${profile.id} · ${profile.fitnessGoal}", style = MaterialTheme.typography.bodySmall, color = PerformanceFlowColors.Muted)
                }
                Text(profile.membershipStatus, color = accent, fontWeight = FontWeight.Black)
            }
}

@Composable
private fun ClientProfileCard(
    lang: Language,
    accent: Color,
    profile: ClientProfile,
    ) {
            PerformanceCard {

                SectionHeader(T.s(lang, "profile"), T.s(lang, "manual_origins_aware"))

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The fields are read-only with a no-op change handler, so nothing typed here
                    // is kept.
                    OutlinedTextField(profile.firstName, {}, readOnly = true, label = { Text(T.s(lang, "first_name")) }, modifier = Modifier.weight(1f))
                    OutlinedTextField(profile.lastName, {}, readOnly = true, label = { Text(T.s(lang, "last_name")) }, modifier = Modifier.weight(1f))
                }

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(profile.age.toString(), {}, readOnly = true, label = { Text(T.s(lang, "age")) }, modifier = Modifier.width(105.dp))
                    // Underscores become spaces for display, e.g. "a_b" shows as "a b".
                    OutlinedTextField(profile.gender.replace("_"," "), {}, readOnly = true, label = { Text(T.s(lang, "gender")) }, modifier = Modifier.weight(1f))
                }

            }
}

@Composable
private fun ClientSportEatingCard(
    lang: Language,
    accent: Color,
    profile: ClientProfile,
    ) {
            PerformanceCard {
                SectionHeader(T.s(lang, "sport_eating"), T.s(lang, "coaching_context"))
                OutlinedTextField(profile.activitiesSports, {}, readOnly = true, label = { Text(T.s(lang, "activities_sports")) }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(profile.eatingInclinations, {}, readOnly = true, label = { Text(T.s(lang, "eating_inclinations")) }, modifier = Modifier.fillMaxWidth())
            }
}

@Composable
private fun ClientInjuryCard(
    accent: Color,
    onInjuries: () -> Unit,
    injuriesState: MutableState<List<InjuryRecord>>,
    ) {
            PerformanceCard {
                SectionHeader("Injury profile", "safety memory integration point")
                // Exact match on lowercase "active"; any other spelling or status is not counted.
                val activeCount = injuriesState.value.count { it.status == "active" }

                Text("Active injuries: $activeCount", color = PerformanceFlowColors.Text, fontWeight = FontWeight.Black)
                // The reassurance appears only when the count is exactly zero.
                if (activeCount == 0) {
                    Text("No active injury flagged. Progression automation remains allowed.", color = PerformanceFlowColors.Muted, style = MaterialTheme.typography.bodySmall)
                }

                Button(onClick = onInjuries, colors = ButtonDefaults.buttonColors(containerColor = PerformanceFlowColors.CardElevated)) {
                    Text("Injury check / history", color = accent)
                }
            }
}

@Composable
private fun ClientTrainerNotesCard(
    lang: Language,
    accent: Color,
    profile: ClientProfile,
    exerciseNotesState: MutableState<List<ExerciseNoteSummary>>,
    ) {
            PerformanceCard {
                SectionHeader(T.s(lang, "trainer_notes"), T.s(lang, "operational_memory"))
                OutlinedTextField(
                    value = profile.trainerNotes,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(T.s(lang, "long_term_notes")) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 4
                )
                Text(
                    "${T.s(lang, "exercise_notes")}: ${exerciseNotesState.value.size}",
                    color = accent,
                    style = MaterialTheme.typography.bodySmall
                )
            }
}

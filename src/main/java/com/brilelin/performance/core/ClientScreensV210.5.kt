package com.brilelin.performance.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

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
    val scope = rememberCoroutineScope()
    var injuries by remember { mutableStateOf<List<InjuryRecord>>(emptyList()) }
    var editing by remember { mutableStateOf<InjuryRecord?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    var coachTarget by remember { mutableStateOf<InjuryRecord?>(null) }
    var photoTarget by remember { mutableStateOf<InjuryRecord?>(null) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    // Keyed on client.id, so switching clients cancels any running load and fetches again. Until
    // it finishes, the list stays empty.
    LaunchedEffect(client.id) { refreshInjuries(backend, client) { injuries = it } }
    // System back is always routed to onBack while this screen is composed.
    BackHandler(onBack = onBack)

    // The record being edited is read once and shared by the dialog and its save callback.
    val editingRecord = editing
    // A null editingRecord with showEditor set opens the dialog for a new record; a non-null one
    // edits that record.
    if (showEditor || editingRecord != null) {
        InjuryEditDialogV214(
            existing = editingRecord,
            onDismiss = { showEditor = false; editing = null },
            onSave = { payload ->
                saveInjuryEdit(scope, backend, client, editingRecord, canEdit, { busy = it }, { message = it }, { showEditor = it }, { editing = it }, { injuries = it }, { injuries }, payload)
            }
        )
    }
    // Save helpers get getter lambdas for the list, so they read the current state when they
    // finish, not a copy taken at composition.
    coachTarget?.let { injury ->
        InjuryCoachDialogV214(
            injury = injury,
            onDismiss = { coachTarget = null },
            onSave = { name, notes ->
                saveInjuryCoach(scope, backend, injury, { busy = it }, { message = it }, { coachTarget = it }, client, { injuries }, { injuries = it }, name, notes)
            }
        )
    }
    photoTarget?.let { injury -> InjuryPhotoDialogV214(injury, backend) { photoTarget = null } }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { injuriesHeader(onBack, client, color, { showEditor = true }, busy) }
        // An empty or blank message means nothing to show.
        if (message.isNotBlank()) item { injuriesMessage(color, message) }
        if (injuries.isEmpty()) item { emptyInjuriesPlaceholder() }
        // Row keys must be unique; LazyColumn throws on a duplicate id.
        items(injuries, key = { it.id }) { injury ->
            injuryRow(injury, canEdit, { photoTarget = it }, { coachTarget = it }, { editing = it }, { id -> deleteInjury(scope, backend, client, canEdit, { busy = it }, { injuries = it }, { injuries }, { message = it }, id) })
        }
    }
}

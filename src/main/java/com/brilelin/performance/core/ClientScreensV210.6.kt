package com.brilelin.performance.core

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The injury edit dialog holds the form state for one injury record and lays out its fields
// inside an alert dialog.
@Composable
private fun InjuryEditDialogV214(
    existing: InjuryRecord?,
    onDismiss: () -> Unit,
    onSave: (InjuryEditPayloadV214) -> Unit,
) {
    // Keying on the record id resets every field when a different record is passed in, but keeps
    // in-progress edits across recompositions of the same record. A new record (null) keys on
    // null.
    var bodyArea by remember(existing?.id) { mutableStateOf(existing?.bodyArea ?: "") }
    var side by remember(existing?.id) { mutableStateOf(existing?.side ?: "bilateral") }
    var problem by remember(existing?.id) { mutableStateOf(existing?.problemName ?: "") }
    // Pain is held as text so the field accepts any typing; a missing level shows as "0". The text
    // goes into the payload unparsed.
    var pain by remember(existing?.id) { mutableStateOf((existing?.painLevel ?: 0).toString()) }
    var started by remember(existing?.id) { mutableStateOf(existing?.dateStarted ?: "") }
    var status by remember(existing?.id) { mutableStateOf(existing?.status ?: "active") }
    var moves by remember(existing?.id) { mutableStateOf(existing?.aggravatingMovements ?: "") }
    var avoid by remember(existing?.id) { mutableStateOf(existing?.exercisesToAvoid ?: "") }
    var notes by remember(existing?.id) { mutableStateOf(existing?.notes ?: "") }
    // Not keyed on the id and always starts null, so it holds only a file picked in this dialog,
    // never an attachment already on the record.
    var uri by remember { mutableStateOf<Uri?>(null) }
    var sidePicker by remember { mutableStateOf(false) }
    var statusPicker by remember { mutableStateOf(false) }
    // A cancelled pick returns null, which leaves any current attachment in place rather than
    // clearing it.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { picked -> if (picked != null) uri = picked }

    // Save is enabled only when body area and problem name are non-blank; pain and date go into
    // the payload unchecked.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "Add injury / limitation" else "Edit injury / limitation") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.heightIn(max = 560.dp)) {
                item { OutlinedTextField(bodyArea, { bodyArea = it }, label = { Text("Body area / injury type") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                // The stored value stays lowercase; only the label capitalises its first letter.
                item { Box { OutlinedButton({ sidePicker = true }) { Text("Side: ${side.replaceFirstChar { it.uppercase() }}") }; DropdownMenu(expanded = sidePicker, onDismissRequest = { sidePicker = false }) { listOf("left", "right", "bilateral").forEach { item -> DropdownMenuItem({ Text(item.replaceFirstChar { it.uppercase() }) }, { side = item; sidePicker = false }) } } } }
                item { OutlinedTextField(problem, { problem = it }, label = { Text("Problem name / limitation") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                item { OutlinedTextField(pain, { pain = it }, label = { Text("Pain level / severity") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                // The placeholder only hints at the format; nothing here parses the date.
                item { OutlinedTextField(started, { started = it }, label = { Text("Date started") }, placeholder = { Text("YYYY-MM-DD") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
                item { Box { OutlinedButton({ statusPicker = true }) { Text("Status: ${status.replaceFirstChar { it.uppercase() }}") }; DropdownMenu(expanded = statusPicker, onDismissRequest = { statusPicker = false }) { listOf("active", "resolved").forEach { item -> DropdownMenuItem({ Text(item.replaceFirstChar { it.uppercase() }) }, { status = item; statusPicker = false }) } } } }
                item { OutlinedTextField(moves, { moves = it }, label = { Text("Aggravating movements") }, modifier = Modifier.fillMaxWidth(), minLines = 2) }
                item { OutlinedTextField(avoid, { avoid = it }, label = { Text("Exercises to avoid or modify") }, modifier = Modifier.fillMaxWidth(), minLines = 2) }
                item { OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth(), minLines = 2) }
                item { Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { OutlinedButton({ launcher.launch("application/pdf") }) { Text("PDF") }; OutlinedButton({ launcher.launch("image/*") }) { Text("Image") }; if (uri != null) TextButton({ uri = null }) { Text("Remove") } } }
            }
        },
        confirmButton = { TextButton({ onSave(InjuryEditPayloadV214(bodyArea, side, problem, pain, started, status, moves, avoid, notes, uri)) }, enabled = bodyArea.isNotBlank() && problem.isNotBlank()) { Text("Save") } }, dismissButton = { TextButton(onDismiss) { Text("Cancel") } }
    )
}

package com.brilelin.performance.core

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file holds more top-level functions of the client screens: state readers and writers for
// the injuries screen, a refresh that loads injury records, the submit handlers that launch saves
// in a coroutine scope, and the injury photo dialog.
private fun readFirstFlag(value: MutableState<Boolean>): Boolean = value.value
private fun readSecondFlag(value: MutableState<Boolean>): Boolean = value.value
private fun readText(value: MutableState<String>): String = value.value
private fun readActiveRecord(value: MutableState<InjuryRecord>): InjuryRecord = value.value
private fun readPendingRecord(value: MutableState<InjuryRecord>): InjuryRecord = value.value
private fun readInjuries(value: MutableState<List<InjuryRecord>>): List<InjuryRecord> = value.value

private fun readRecord(
    value: MutableState<InjuryRecord>,
): InjuryRecord = value.value

private fun setFirstFlag(
    value: MutableState<Boolean>,
    next: Boolean,
) {

    value.value = next

}

private fun setSecondFlag(
    value: MutableState<Boolean>,
    next: Boolean,
) {

    value.value = next

}

// Failed loads leave the screen with an empty list.
internal suspend fun injuriesScreenV214Refresh(
    backend: JohnixBackend,
    profile: ClientProfile,
    injuries: MutableState<List<InjuryRecord>>,
) {

    // An exception from backend.injuries reaches setInjuriesList as an empty list, just like a
    // successful result, so a failed load and a client with no injuries look the same.
    setInjuriesList(injuries, runCatching { backend.injuries(profile.id) }.getOrDefault(emptyList()))

}

internal fun injuryEditSubmit(
    scope: CoroutineScope,
    backend: JohnixBackend,
    profile: ClientProfile,
    record: InjuryRecord?,
    trainerMode: Boolean,
    injuries: MutableState<List<InjuryRecord>>,
    messages: MutableState<String>,
    editing: MutableState<InjuryRecord?>,
    creating: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    payload: InjuryEditPayloadV214,
) {

    // Returns before the save runs; the save happens later in scope and stops if scope is
    // cancelled. Record, trainerMode and payload are fixed at call time.
    scope.launch {

        saveInjuryEdit(
            payload = payload,
            backend = backend,
            client = profile,
            editTarget = record,
            trainerMode = trainerMode,
            busy = busy,
            message = messages,
            creating = creating,
            editing = editing,
            injuries = injuries,
        )

    }

}

/**
 * Returns at once; the states passed in are updated by saveCoachNote once the launched coroutine
 * runs.
 */
internal fun injuryNotesSubmit(
    scope: CoroutineScope,
    backend: JohnixBackend,
    pending: InjuryRecord,
    support: MutableState<Boolean>,
    messages: MutableState<String>,
    active: MutableState<InjuryRecord?>,
    profile: ClientProfile,
    injuries: MutableState<List<InjuryRecord>>,
    notes: String,
    restrictions: String,
) {

    // Notes and restrictions are passed as strings taken when this is called, so text typed after
    // submit is not part of this save.
    scope.launch {

        saveCoachNote(
            backend = backend,
            i = pending,
            notes = notes,
            restrictions = restrictions,
            busy = support,
            message = messages,
            coachEditing = active,
            client = profile,
            injuries = injuries,
        )

    }

}

@Composable
internal fun InjuryPhotoDialogV214(injury: InjuryRecord, backend: JohnixBackend, onDismiss: () -> Unit) {
    // Keyed on the photo path, so a different injury starts again from null and shows the spinner
    // instead of the previous photo.
    var photoBytes by remember(injury.photoPath) { mutableStateOf<ByteArray?>(null) }
    var photoError by remember { mutableStateOf(false) }
    // Restarts the load whenever the path changes; a failure only flips the error flag, so
    // loading, loaded and failed become the three branches below.
    LaunchedEffect(injury.photoPath) {
        runCatching { backend.injuryPhotoBytes(injury.photoPath) }
            .onSuccess { photoBytes = it }
            .onFailure { photoError = true }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Icon(Icons.Filled.Close, null); Text("Close") } },
        title = { Text(injury.problemName) },
        text = {
            Box(Modifier.fillMaxWidth().heightIn(min = 180.dp, max = 520.dp), contentAlignment = Alignment.Center) {
                // Copied to a local so the null check smart-casts; delegated state can't be
                // smart-cast.
                val bytes = photoBytes
                if (bytes != null) {
                    // Decoded once per byte array, not on every recomposition. decodeByteArray
                    // returns null for undecodable data, and then nothing is drawn.
                    val bitmap = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
                    if (bitmap != null) Image(bitmap.asImageBitmap(), injury.problemName, Modifier.fillMaxWidth(), contentScale = ContentScale.Fit)
                } else if (photoError) {
                    Text("Photo unavailable", color = v210Muted)
                } else {
                    CircularProgressIndicator()
                }
            }
        }
    )
}

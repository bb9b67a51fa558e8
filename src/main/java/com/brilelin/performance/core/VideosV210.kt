/*
 * Lists the technique videos of one client and, depending on mode, lets that client upload new
 * ones or lets a trainer review them. The `shown` state decides whose list it is. A change of its
 * id clears the list and fetches it again through `reload`, and a successful upload or review also
 * calls `reload`. Upload and review share `busy` and `err`: while busy, a progress bar shows and
 * the dialog's buttons are disabled, and any failure text appears both in the list and in the
 * dialog. The review dialog is open whenever `selected` holds a video, and the item cards set it.
 */
package com.brilelin.performance.core

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Technique videos. A client picks a video file, names the exercise, adds a note and uploads it,
 * then sees each video with its status and the coach feedback. A trainer picks one of the clients,
 * opens a video of theirs, can play it, and saves a review.
 */
@Composable
fun VideosV210(mode: AppMode, client: ClientProfile?, backend: JohnixBackend, lang: Language, accent: Color) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isTrainer = mode == AppMode.TRAINER
    // Filled only in trainer mode, by the first LaunchedEffect. It stays empty for a client.
    val clients = remember { mutableStateOf<List<ClientProfile>>(emptyList()) }
    // Whose videos are listed: the client themself (once the profile has loaded), or the client the trainer picked.
    val shown = remember(client) { mutableStateOf(client) }
    val videos = remember { mutableStateOf<List<VideoItem>>(emptyList()) }
    val selected = remember { mutableStateOf<VideoItem?>(null) }
    val exercise = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }

    // Does nothing while no one is shown. On failure it keeps the current list and sets `err`, and
    // a success does not clear an earlier error.
    suspend fun reload() {
        val c = shown.value ?: return
        runCatching { backend.videos(c.id) }.onSuccess { videos.value = it }.onFailure { err.value = vCleanError(it) }
    }
    LaunchedEffect(isTrainer) {
        if (isTrainer) {
            // A failed client fetch gives an empty list and sets no error, so the chip row just
            // stays hidden.
            clients.value = runCatching { backend.clients() }.getOrDefault(emptyList())
            // Picks the first client only when nothing is shown yet, so a trainer's chip choice
            // survives a rerun. With no clients, `shown` stays null and `reload` returns at once.
            if (shown.value == null) shown.value = clients.value.firstOrNull()
        }
    }
    // Keyed on the id rather than the profile object, so a reloaded profile with the same id does
    // not refetch. The list is emptied first so the previous person's videos never sit under the
    // new selection while the fetch runs.
    LaunchedEffect(shown.value?.id) { videos.value = emptyList(); reload() }

    // Picking a file uploads it at once with the exercise and note typed above; a cancelled pick
    // does nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val c = client
        if (uri != null && c != null) scope.launch {
            // Clearing `err` before each try removes a stale message from an earlier failure.
            busy.value = true; err.value = ""
            // The exercise and note are cleared only on success, so after a failed upload the
            // typed text is still there for a retry.
            runCatching { backend.uploadVideo(c.id, uri, exercise.value.trim(), note.value.trim()) }
                .onSuccess { exercise.value = ""; note.value = ""; reload() }
                .onFailure { err.value = vCleanError(it) }
            // Runs after either outcome, because `runCatching` turns a failure into a value
            // instead of leaving the coroutine early.
            busy.value = false
        }
    }

    selected.value?.let { v ->
        val feedback = remember(v.id) { mutableStateOf(v.coachFeedback) }
        // `feedback` is keyed on the video id: edits survive recomposition, but opening another
        // video starts again from its saved feedback. Tapping outside cannot close the dialog
        // while a save is running.
        AlertDialog(
            onDismissRequest = { if (!busy.value) selected.value = null },
            title = { Text(v.exerciseName.ifBlank { T.s(lang, "movement_video") }, fontWeight = FontWeight.Black) },
            text = {
                Column {
                    Text(v.status.uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
                    if (v.clientNote.isNotBlank()) Text(v.clientNote, Modifier.padding(vertical = 5.dp))
                    // The link shows only when the video has a storage path; the URL to open comes
                    // from `backend.videoUrl`.
                    if (v.storagePath.isNotBlank()) TextButton({ openUrl(context, backend.videoUrl(v.storagePath)) }) { Text(T.s(lang, "open_video")) }
                    OutlinedTextField(feedback.value, { feedback.value = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "coach_feedback")) }, minLines = 3, maxLines = 6)
                    if (err.value.isNotBlank()) Text(err.value, color = Color(0xFFFF7777), fontSize = 10.sp)
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        busy.value = true; err.value = ""
                        // On success the dialog closes and the list reloads, so the card shows the
                        // new feedback. On failure the dialog stays open with the error shown
                        // above.
                        runCatching { backend.reviewVideo(v.id, feedback.value.trim()) }
                            .onSuccess { selected.value = null; reload() }
                            .onFailure { err.value = vCleanError(it) }
                        busy.value = false
                    }
                }, enabled = !busy.value) { Text(T.s(lang, "save_review").uppercase()) }
            },
            dismissButton = { TextButton(onClick = { selected.value = null }, enabled = !busy.value) { Text(T.s(lang, "close")) } },
        )
    }

    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Text(T.s(lang, "video_review").uppercase(), fontSize = 24.sp, fontWeight = FontWeight.Black)
            Text(T.s(lang, if (isTrainer) "review_help" else "upload_help"), color = v210Muted, fontSize = 11.sp)
        }
        if (isTrainer) {
            // The chip row appears only once the client list has loaded with at least one entry.
            if (clients.value.isNotEmpty()) item {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    // Tapping a chip changes `shown` and, through its id, starts the reload
                    // effect.
                    clients.value.forEach { c -> FilterChip(selected = shown.value?.id == c.id, onClick = { shown.value = c }, label = { Text(c.displayName) }) }
                }
            }
        } else {
            // Only a client sees the upload form; it shares the exercise, note and busy states
            // with the picker callback.
            item { with(VideosV210FormItem(client, picker, exercise, lang, note, busy)) { Content() } }
        }
        if (busy.value) item { LinearProgressIndicator(Modifier.fillMaxWidth(), color = accent) }
        if (err.value.isNotBlank()) item { with(VideosV210ErrorItem(err)) { Content() } }
        val list = videos.value
        // The empty note also shows while a fetch is running, because the list is cleared before
        // each reload. Every card is given the same null content type.
        if (list.isEmpty()) item { with(VideosV210EmptyItem(lang)) { Content() } }
        else items(list.size, contentType = VideosV210ItemContentType({ null }, list)) { index -> VideosV210ItemCard(list, mode, selected, lang, accent).invoke(this, index) }
    }
}

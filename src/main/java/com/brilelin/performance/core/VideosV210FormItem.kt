/*
 * Renders the upload form row: two text fields that write directly into the exercise and note
 * states passed in, and a button that opens a picker filtered to video types. The picked Uri is
 * returned through the launcher's own result callback.
 */
package com.brilelin.performance.core

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class VideosV210FormItem(
    private val client: ClientProfile?,
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val exercise: MutableState<String>,
    private val lang: Language,
    private val note: MutableState<String>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The remembered setter keeps one lambda instance across recompositions.
        OutlinedTextField(
            value = exercise.value,
            onValueChange = remember { { exercise.value = it } },
            modifier = Modifier.fillMaxWidth(),
            label = { ExerciseFieldLabel(lang) },
        )
        OutlinedTextField(
            value = note.value,
            onValueChange = remember { { note.value = it } },
            modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
            label = { NoteFieldLabel(lang) },
        )
        // Keyed on picker, so a different launcher gets a fresh callback. The button stays
        // disabled while busy or while there is no client profile.
        Button(
            onClick = remember(picker) { { picker.launch(arrayOf("video/*")) } },
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            enabled = !busy.value && client != null,
        ) { UploadButtonContent(lang) }
    }
}

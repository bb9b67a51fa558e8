/*
 * Renders an editable note field in two ways, each writing every change back into a shared note
 * state. One is a private extension that reuses a single label lambda and allows 2 to 3 lines. The
 * other is a class holding the state, whose NoteField member allows up to 4 lines.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Label slot of the note field. */
private val noteLabel: @Composable () -> Unit = { Text("Note") }

@Composable
private fun LazyItemScope.NoteFieldItem(note: MutableState<String>) {
    // The field shows note.value, so typed text appears only after the callback stores it.
    OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = noteLabel, minLines = 2, maxLines = 3)
}

class NoteFieldItem(
    private val note: MutableState<String>
) {
    @Composable
    fun LazyItemScope.NoteField() {
        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Note") },
            maxLines = 4,
            minLines = 2
        )
    }
}

package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Edits write straight into the caller's state, so the caller reads the current note without a
 * callback.
 */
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

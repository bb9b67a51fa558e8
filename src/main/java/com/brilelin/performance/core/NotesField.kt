/*
 * Shows a full-width Notes text field, at least two lines tall, backed by a string state the
 * caller owns.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun NotesField(notes: MutableState<String>) {
    OutlinedTextField(
        value = notes.value,
        onValueChange = { notes.value = it },
        label = { Text("Notes") },
        modifier = Modifier.fillMaxWidth(),
        minLines = 2,
    )
}

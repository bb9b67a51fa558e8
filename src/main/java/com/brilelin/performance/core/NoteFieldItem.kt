package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
private fun LazyItemScope.NoteFieldItem(note: MutableState<String>) {
    // Every keystroke writes back into the shared state; the field starts at two lines and grows
    // to at most three.
    OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = noteLabel, minLines = 2, maxLines = 3)
}

/*
 * Shows a full-width text field, at least two lines tall, that edits a string state held by the
 * caller.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun AvoidField(avoid: MutableState<String>) {
    OutlinedTextField(
        value = avoid.value,
        onValueChange = { avoid.value = it },
        label = { Text("Avoid") },
        modifier = Modifier.fillMaxWidth(),
        minLines = 2,
    )
}

/*
 * Renders a full-width text field, at least two lines tall, bound to a caller-owned string state.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun AggravatesField(aggravates: MutableState<String>) {
    OutlinedTextField(
        value = aggravates.value,
        onValueChange = { aggravates.value = it },
        label = { Text("Aggravates") },
        modifier = Modifier.fillMaxWidth(),
        minLines = 2,
    )
}

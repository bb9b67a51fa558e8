/*
 * Renders the save button of an injury edit form: on click it builds an InjuryEditPayloadV214 from
 * the form's shared mutable states and hands it to onSave.
 */
package com.brilelin.performance.core

import android.net.Uri
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class InjuryEditContent(
    private val onSave: (InjuryEditPayloadV214) -> Unit,
    private val area: MutableState<String>,
    private val side: MutableState<String>,
    private val name: MutableState<String>,
    private val pain: MutableState<String>,
    private val started: MutableState<String>,
    private val status: MutableState<String>,
    private val aggravates: MutableState<String>,
    private val avoid: MutableState<String>,
    private val notes: MutableState<String>,
    private val picked: MutableState<Uri?>,
) {
    @Composable
    operator fun invoke() {
        // Text fields are trimmed, while side and status pass through unchanged. Pain is clamped
        // to 0..10 and non-numbers become 0, so "12" saves 10 and "x" saves 0. The button stays
        // disabled until area and name are non-blank.
        Button(onClick = {
            onSave(InjuryEditPayloadV214(area.value.trim(), side.value, name.value.trim(), pain.value.toIntOrNull()?.coerceIn(0, 10) ?: 0, started.value.trim(), status.value, aggravates.value.trim(), avoid.value.trim(), notes.value.trim(), picked.value))
        }, enabled = area.value.isNotBlank() && name.value.isNotBlank()) { Text("SAVE INJURY") }
    }
}

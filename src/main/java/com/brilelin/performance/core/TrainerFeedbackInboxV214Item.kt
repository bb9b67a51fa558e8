/*
 * Renders one trainer feedback entry as a Compose column with an optional category label, note and
 * pain line, a reply field, and buttons that open the matching client or the linked workout plan.
 * The caller owns the reply text and the selected entry as MutableState, so edits and dismissal
 * show outside this item. Both buttons clear the selection before running their callback.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TrainerFeedbackInboxV214Item(
    private val f: TrainingFeedbackV214,
    private val accent: Color,
    private val replyState: MutableState<String>,
    private val clients: List<ClientProfile>,
    private val onModifyWorkout: (String) -> Unit,
    private val onOpenClient: (ClientProfile) -> Unit,
    private val selectedState: MutableState<TrainingFeedbackV214?>
) {
    @Composable
    operator fun invoke() {
          Column {
            if (f.category.isNotBlank()) {
                // Underscores become spaces before uppercasing, so "lower_back" shows as "LOWER
                // BACK".
                Text(f.category.replace('_', ' ').uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
            if (f.note.isNotBlank()) Text(f.note, modifier = Modifier.padding(vertical = 7.dp))
            if (f.pain) {
                // A painScore of 7 gives "• 7/10". A null score gives an empty string, which
                // leaves a trailing space after the area text.
                val painInline: String = f.painScore?.let { "• $it/10" } ?: ""
                Text(
                    f.painArea.ifBlank { "Pain / discomfort" } + " " + painInline,
                    color = Color(0xFFFF7777)
                )
            }
            // Delegation reads and writes replyState.value, so typing updates the caller's state
            // and triggers recomposition.
            var reply by replyState
            OutlinedTextField(reply, { v -> reply = v }, modifier = Modifier.fillMaxWidth(), label = { Text("Your response") }, maxLines = 4, minLines = 2)
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                // The button appears only if some client's id equals f.clientId. With duplicate
                // ids, the first match wins.
                clients.firstOrNull { c -> c.id == f.clientId }?.let { c: ClientProfile ->
                    TextButton({ selectedState.value = null; onOpenClient(c) }) { Text("Open client") }
                }
                // A blank planId hides the button, so onModifyWorkout never receives an empty id.
                if (f.planId.isNotBlank()) {
                    TextButton({ selectedState.value = null; onModifyWorkout(f.planId) }) { Text("Modify workout") }
                }
            }
        }
    }
}

/*
 * Renders a "Mark resolved" button that, on click, launches a coroutine in the given scope to post
 * the reply with status "resolved", clear the selection and draft, and reload the feedback list.
 */
package com.brilelin.performance.core

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch

class TrainerFeedbackInboxButton(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val backend: JohnixBackend,
    private val f: TrainingFeedbackV214,
    private val reply: MutableState<String>,
    private val selected: MutableState<TrainingFeedbackV214?>,
    private val items: MutableState<List<TrainingFeedbackV214>>,
) {
    @Composable
    fun Content() {
        // The handler is remembered per scope, backend and f only, but it reads reply.value at
        // click time, so later edits to the draft are still sent.
        val onClick: () -> Unit = remember(scope, backend, f) {
            {
                scope.launch {
                    val id = f.id
                    val s = reply.value
                    backend.updateTrainingFeedback(id, "resolved", s)
                    selected.value = null
                    reply.value = ""
                    reloadFeedback(backend, items)
                }
            }
        }
        Button(onClick = onClick) { Text("Mark resolved") }
    }
}

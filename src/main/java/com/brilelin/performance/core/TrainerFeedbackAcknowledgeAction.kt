/*
 * Sends the current reply with status "acknowledged" for one feedback item, then clears the
 * selection and draft and reloads the list.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

class TrainerFeedbackAcknowledgeAction(
    private val backend: JohnixBackend,
    private val f: TrainingFeedbackV214,
    private val reply: MutableState<String>,
    private val selected: MutableState<TrainingFeedbackV214?>,
    private val items: MutableState<List<TrainingFeedbackV214>>,
) {
    suspend fun run() {
        val id = f.id
        val s = reply.value
        backend.updateTrainingFeedback(id, "acknowledged", s)
        // This runs only after the update returns, so if the update throws, the selection and
        // draft are left as they were.
        selected.value = null
        reply.value = ""
        reloadFeedback(backend, items)
    }
}

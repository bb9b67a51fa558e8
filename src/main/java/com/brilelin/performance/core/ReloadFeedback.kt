package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

/** Loads the open feedback for the trainer inbox; a failed request leaves an empty list. */
suspend fun reloadFeedback(backend: JohnixBackend, items: MutableState<List<TrainingFeedbackV214>>) {
    items.value = runCatching { backend.trainingFeedback("open", null, 20) }.getOrDefault(emptyList())
}

package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Requests a session of product for client with the typed note. On success the note clears and
 * msg shows the "request_sent" text; on failure msg shows the error.
 */
internal class BookingV210SendAction(
    private val client: ClientProfile?,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val product: SessionProduct,
    private val note: MutableState<String>,
    private val lang: Language,
    private val msg: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val c = client ?: return
        scope.launch {
            msg.value = ""
            runCatching { backend.requestSession(c.id, product.id, note.value.trim()) }
                .onSuccess { msg.value = T.s(lang, "request_sent"); note.value = "" }
                .onFailure { msg.value = vCleanError(it) }
        }
    }
}

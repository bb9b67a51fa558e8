package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Declines a session request, then reloads the request list; a failure shows in msg. */
internal class DeclineRequestAction(
    val scope: CoroutineScope,
    val backend: JohnixBackend,
    val request: SessionRequest,
    val requests: MutableState<List<SessionRequest>>,
    val msg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The update and the reload share one coroutine in scope, and cancelling scope stops both.
        scope.launch {
            // The reload runs only after this call returns, so it follows the decline; a failure of
            // either shows in msg.
            msg.value = ""
            runCatching {
                backend.updateSessionRequest(request.id, "declined", "")
                requests.value = backend.sessionRequests()
            }.onFailure { msg.value = vCleanError(it) }
        }
    }
}

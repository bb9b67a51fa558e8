package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Approves a session request, then reloads the request list. */
internal class ApproveRequestAction(
    val scope: CoroutineScope,
    val backend: JohnixBackend,
    val request: SessionRequest,
    val requests: MutableState<List<SessionRequest>>
) : () -> Unit {
    override fun invoke() {
        // The update and the reload share one coroutine in scope, and cancelling scope stops both.
        scope.launch {
            // The reload runs only after this call returns, so it follows the approval.
            backend.updateSessionRequest(request.id, "approved", "")
            requests.value = backend.sessionRequests()
        }
    }
}

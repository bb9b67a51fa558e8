/*
 * Lays out a padded column for a session request card. It shows a bold title, the request status
 * in upper case in the accent colour, the client note in a muted colour, and a row with accept and
 * decline buttons. Each button's click handler is an action object that is remembered across
 * recompositions and handed this request plus the shared requests and message states.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Card body for one session request; accept and decline both receive this request together with
 * the shared requests and message states.
 */
internal class SessionRequestCardContent(
    private val lang: Language,
    private val request: SessionRequest,
    private val accent: Color,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val requests: MutableState<List<SessionRequest>>,
    private val msg: MutableState<String>,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(11.dp)) {
            Text(T.s(lang, "session_request"), fontWeight = FontWeight.Bold)
            Text(request.status.uppercase(), color = accent)
            Text(request.clientNote, color = v210Muted)
            Row {
                // Keyed on scope, backend and request, so a new ApproveRequestAction is built only
                // when one of those changes; requests and msg are captured from the composition
                // that first built it.
                TextButton(onClick = remember(scope, backend, request) { ApproveRequestAction(scope, backend, request, requests, msg) }, content = { ApproveButtonLabel(lang).run { Content() } })
                // Uses the same keying as the accept button; the label is the decline text in
                // upper case.
                TextButton(
                    onClick = remember(scope, backend, request) { DeclineRequestAction(scope, backend, request, requests, msg) },
                    content = { Text(T.s(lang, "decline").uppercase()) },
                )
            }
        }
    }
}

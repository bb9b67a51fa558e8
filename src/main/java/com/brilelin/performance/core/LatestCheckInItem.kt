/*
 * Shows a client's most recent check-in in a section card, reading it from nullable shared state
 * so the card updates when another check-in is assigned.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Latest daily check-in card. */
@Composable
fun LazyItemScope.LatestCheckInItem(lang: Language, accent: Color, check: MutableState<ClientCheckIn?>) {
    ClientSectionV210(T.s(lang, "latest_checkin").uppercase(), accent) {
        // Reading the state once into a local lets the null check smart-cast and keeps every line
        // on the same value.
        val latest = check.value
        if (latest == null) {
            Text(T.s(lang, "no_checkin"), color = v210Muted)
        } else {
            // Each score prints as its raw number over 10, so 7 shows as 7/10.
            Text("${T.s(lang, "energy")} ${latest.energy}/10 • ${T.s(lang, "sleep")} ${latest.sleep}/10", fontWeight = FontWeight.Bold)
            Text("${T.s(lang, "soreness")} ${latest.soreness}/10 • ${T.s(lang, "stress")} ${latest.stress}/10", fontWeight = FontWeight.Bold)
            // Body notes are shown only when non-blank, in gold below the scores.
            if (latest.bodyNotes.isNotBlank()) Text(latest.bodyNotes, Modifier.padding(top = 5.dp), color = v210Gold)
        }
    }
}

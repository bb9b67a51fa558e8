/*
 * Renders a Council result as one lazy list. The list starts with a header; after it comes either
 * the no-council text alone, or an overall card, optional priorities and one card per review. The
 * only local state is the key of the open agent card. It is remembered with the council as key, so
 * a new result starts with every card collapsed.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The latest Council result: decision and score, summary, next priorities and one card per agent;
 * tapping an agent opens what it saw and what it wants next. Without a result the no-council
 * text shows.
 */
@Composable
internal fun CouncilV210(council: CouncilResult?, run: WorkoutRun?, backend: JohnixBackend, lang: Language, accent: Color) {
    // Holds a single agent key or null, so at most one key is open at a time.
    val open = remember(council) { mutableStateOf<String?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        item { Text(T.s(lang, "latest_council").uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black) }
        if (council == null) {
            item { Text(T.s(lang, "no_council"), color = v210Muted, fontSize = 12.sp) }
            // Ends the list builder early, so nothing below is added when there is no result.
            return@LazyColumn
        }
        item {
            Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
                Column(Modifier.fillMaxWidth().padding(13.dp)) {
                    Text(T.s(lang, "overall").uppercase(), color = v210Muted, fontSize = 9.sp, fontWeight = FontWeight.Black)
                    Row(verticalAlignment = Alignment.Bottom) {
                        // The decision takes the free width of the row, and decisionColor picks
                        // its color.
                        Text(council.decision, Modifier.weight(1f), color = decisionColor(council.decision, accent), fontSize = 26.sp, fontWeight = FontWeight.Black)
                        // Example: an averageScore of 72 shows "72/100".
                        Text("${council.averageScore}/100", color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Text(council.summary, Modifier.padding(top = 4.dp), fontSize = 11.sp)
                }
            }
        }
        // The priorities block is left out when the list is empty.
        if (council.priorities.isNotEmpty()) item {
            Column {
                Text(T.s(lang, "priorities").uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
                council.priorities.forEach { Text("• $it", Modifier.padding(top = 3.dp), fontSize = 11.sp) }
            }
        }
        // The tap hint appears only when there is at least one review card.
        if (council.reviews.isNotEmpty()) item { Text(T.s(lang, "tap_agent"), color = v210Muted, fontSize = 9.sp) }
        items(council.reviews) { review ->
            val expanded = open.value == review.agent.key
            // Tapping the open card clears the key, and tapping another card replaces it, which
            // collapses the previous one. Reviews that share an agent key open and close together.
            Card(Modifier.fillMaxWidth().clickable { open.value = if (expanded) null else review.agent.key }, colors = CardDefaults.cardColors(containerColor = v210Panel)) {
                Column(Modifier.fillMaxWidth().padding(11.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(review.agent.name, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(review.agent.role, color = v210Muted, fontSize = 9.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            // The score is shown as a plain number, without the /100 used for the
                            // overall score.
                            Text("${review.score}", color = accent, fontSize = 15.sp, fontWeight = FontWeight.Black)
                            Text(review.status, color = v210Muted, fontSize = 8.sp)
                        }
                    }
                    // An expanded card adds observation and action bullets; an empty list leaves
                    // only its heading.
                    if (expanded) {
                        Text(T.s(lang, "what_i_saw").uppercase(), Modifier.padding(top = 8.dp), color = accent, fontSize = 9.sp, fontWeight = FontWeight.Black)
                        review.observations.forEach { Text("• $it", fontSize = 10.sp) }
                        Text(T.s(lang, "what_i_want").uppercase(), Modifier.padding(top = 6.dp), color = accent, fontSize = 9.sp, fontWeight = FontWeight.Black)
                        review.actions.forEach { Text("• $it", fontSize = 10.sp) }
                    }
                }
            }
        }
    }
}

/**
 * Matches exactly and is case-sensitive: "GO" is green, "MODIFY" amber and "HOLD" red. Anything
 * else, such as "go", uses the accent.
 */
private fun decisionColor(decision: String, accent: Color): Color = when (decision) {
    "GO" -> v210Green
    "MODIFY" -> v210Amber
    "HOLD" -> v210Red
    else -> accent
}

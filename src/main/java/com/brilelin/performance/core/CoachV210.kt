/*
 * Builds the coach screen as one lazy list. Most of its data comes in as parameters: the
 * connection flag, the profile, the binding and the plans. The one exception is the latest
 * completed workout, which the screen queries from the backend itself. Refresh and the Council
 * button only call back to the caller, so the screen changes only when the caller passes new
 * values or the query returns.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Coach screen: connection status, the synced coach profile, the latest completed workout (the
 * client's own in client mode), the coach chat link, refresh, and (trainer) the Council.
 */
@Composable
internal fun CoachV210(
    mode: AppMode, client: ClientProfile?, plans: List<WorkoutPlan>, binding: ChatBinding?, coachProfile: JohnixProfile?, coachCheckOk: Boolean,
    backend: JohnixBackend, lang: Language, accent: Color, onRefresh: () -> Unit, onCouncil: () -> Unit
) {
    // Read during composition because the link button further down takes a Context.
    val context = LocalContext.current
    // Remembered without a key, so the value survives recomposition. It stays null until the query
    // returns and also when the query fails.
    val latest = remember { mutableStateOf<CompletedWorkoutSummaryV2118?>(null) }
    // In trainer mode the query is made with null instead of a client id.
    val clientId = if (mode == AppMode.CLIENT) client?.id else null
    // Reloaded whenever the synced plans change, so a refresh also picks up a new workout.
    LaunchedEffect(clientId, plans) { latest.value = runCatching { backend.latestCompletedWorkoutV2118(clientId) }.getOrNull() }
    // Each section is its own item, so a section can be left out without affecting the others.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        item {
            Text(T.s(lang, "coach").uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
            // Green marks a passed coach check and amber a failed one, with matching translated
            // text.
            Text(T.s(lang, if (coachCheckOk) "coach_connected" else "coach_unavailable"), color = if (coachCheckOk) v210Green else v210Amber, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // The project line shows only when the binding exists and its label is not blank.
            binding?.label?.takeIf { it.isNotBlank() }?.let { Text("${T.s(lang, "gym_projects")} • $it", color = v210Muted, fontSize = 10.sp) }
        }
        item {
            Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
                Column(Modifier.fillMaxWidth().padding(13.dp)) {
                    Text(T.s(lang, "synced_profile").uppercase(), color = accent, fontWeight = FontWeight.Black)
                    if (coachProfile == null) Text(T.s(lang, "no_data"), color = v210Muted)
                    else {
                        // Each profile field is shown only when it is not blank, so an empty
                        // profile shows just the title and the usage line.
                        if (coachProfile.displayName.isNotBlank()) Text(coachProfile.displayName, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        if (coachProfile.trainingRules.isNotBlank()) Text(coachProfile.trainingRules, Modifier.padding(top = 4.dp), fontSize = 11.sp)
                        if (coachProfile.recoveredHistory.isNotBlank()) Text(coachProfile.recoveredHistory, Modifier.padding(top = 4.dp), color = v210Muted, fontSize = 10.sp)
                        if (coachProfile.updatedAt.isNotBlank()) Text(coachProfile.updatedAt, color = v210Muted, fontSize = 9.sp)
                    }
                    // The count is the number of plans passed in; with five plans the line reads
                    // the coach_uses text followed by "5" and the lower-cased workouts text.
                    Text("${T.s(lang, "coach_uses")}: ${plans.size} ${T.s(lang, "workouts").lowercase()}", Modifier.padding(top = 6.dp), color = v210Muted, fontSize = 9.sp)
                }
            }
        }
        // No workout item is added while the query result is null.
        latest.value?.let { workout -> item { CoachV210WorkoutCard(accent, workout) } }
        item {
            // A missing binding or a blank external reference falls back to the no-direct text
            // instead of a link button.
            val link = binding?.externalRef.orEmpty()
            if (link.isNotBlank()) CoachV210OpenLinkButton(context, link) else Text(T.s(lang, "coach_no_direct"), color = v210Muted, fontSize = 10.sp)
        }
        item { CoachV210RefreshButton(onRefresh) }
        // Only trainer mode adds the analysis button that calls onCouncil.
        if (mode == AppMode.TRAINER) item { OutlinedButton(onCouncil, Modifier.fillMaxWidth()) { Text(T.s(lang, "analysis")) } }
    }
}

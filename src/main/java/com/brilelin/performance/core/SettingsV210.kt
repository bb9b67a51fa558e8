/*
 * Builds the settings screen from one remembered state per preference, each seeded once from the
 * store. Every handler writes the same value to that state and to the store. Language, refresh and
 * sign-out are not kept here; they go to callbacks owned by the caller. Two private helpers give
 * every section the same card with an accent title, and every toggle the same row of label, help
 * text and switch.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Settings: language, units, default rest, timer alerts, collapsing completed exercises, online
 * media and the exercise reference, the media cache, sync and coach status, and sign-out. Every
 * change is written to the store at once.
 */
@Composable
internal fun SettingsV210(
    mode: AppMode, store: LocalStore, backend: JohnixBackend, mediaRepo: ExerciseMediaRepository, plans: List<WorkoutPlan>, lang: Language,
    onLang: (Language) -> Unit, accent: Color, coachCheckOk: Boolean, binding: ChatBinding?, onSignOut: () -> Unit, onRefresh: () -> Unit
) {
    // remember has no keys, so each value is read from the store only on first composition; a
    // store change made elsewhere does not show while this screen stays composed.
    val units = remember { mutableStateOf(store.units()) }
    // The rest time is kept as text so the field can hold an empty or partly typed entry.
    val rest = remember { mutableStateOf(store.defaultRestSeconds().toString()) }
    val sound = remember { mutableStateOf(store.timerSound()) }
    val vibrate = remember { mutableStateOf(store.timerVibrate()) }
    val notifications = remember { mutableStateOf(store.notificationsEnabled()) }
    val collapse = remember { mutableStateOf(store.collapseDone()) }
    val media = remember { mutableStateOf(store.mediaEnabled()) }
    val reference = remember { mutableStateOf(store.externalReferenceEnabled()) }
    // Starts blank so no message shows until the clear button is pressed, and it stays set after
    // that while the screen stays composed.
    val cacheMessage = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Text(T.s(lang, "settings"), fontSize = 22.sp, fontWeight = FontWeight.Black)
        SettingsSectionV210(T.s(lang, "language"), accent) {
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // The selected chip follows the lang parameter, not local state, so it moves only
                // after the caller applies onLang and recomposes this screen.
                Language.values().forEach { l -> FilterChip(lang == l, { onLang(l) }, { Text(l.tag.uppercase(), fontSize = 10.sp) }) }
            }
        }
        SettingsSectionV210(T.s(lang, "units_workout"), accent) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The store gets the strings metric or imperial, and the same string is the
                // translation key for the chip's label.
                listOf("metric", "imperial").forEach { u -> FilterChip(units.value == u, { units.value = u; store.setUnits(u) }, { Text(T.s(lang, u)) }) }
            }
            OutlinedTextField(
                rest.value,
                { v -> rest.value = v.filter { it.isDigit() }.take(3); rest.value.toIntOrNull()?.let { store.setDefaultRestSeconds(it) } },
                Modifier.fillMaxWidth(), label = { Text(T.s(lang, "default_rest")) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // Local state sets the switch position for the redraw, and the store write in the same
            // handler is what lasts after this screen closes.
            SettingSwitchV210(T.s(lang, "sound"), T.s(lang, "sound_help"), sound.value, accent) { sound.value = it; store.setTimerSound(it) }
            SettingSwitchV210(T.s(lang, "vibration"), T.s(lang, "vibration_help"), vibrate.value, accent) { vibrate.value = it; store.setTimerVibrate(it) }
            SettingSwitchV210(T.s(lang, "notifications"), T.s(lang, "notifications_help"), notifications.value, accent) { notifications.value = it; store.setNotificationsEnabled(it) }
            SettingSwitchV210(T.s(lang, "collapse_done"), T.s(lang, "collapse_help"), collapse.value, accent) { collapse.value = it; store.setCollapseDone(it) }
        }
        SettingsSectionV210(T.s(lang, "exercise_media"), accent) {
            SettingSwitchV210(T.s(lang, "online_media"), T.s(lang, "online_media_help"), media.value, accent) { media.value = it; store.setMediaEnabled(it) }
            SettingSwitchV210(T.s(lang, "external_reference"), T.s(lang, "external_reference_note"), reference.value, accent) { reference.value = it; store.setExternalReferenceEnabled(it) }
            // Clears two caches, the store's and the media repository's, and only then sets the
            // confirmation text.
            OutlinedButton({ store.clearMediaCache(); mediaRepo.clear(); cacheMessage.value = T.s(lang, "cache_cleared") }, Modifier.fillMaxWidth()) { Text(T.s(lang, "clear_media")) }
            if (cacheMessage.value.isNotBlank()) Text(cacheMessage.value, color = v210Green, fontSize = 10.sp)
        }
        SettingsSectionV210(T.s(lang, "sync_coach"), accent) {
            // Shows the coachCheckOk value that the caller passes in, so the status changes only
            // after a refresh has run and the caller recomposes.
            Text(T.s(lang, if (coachCheckOk) "coach_connected" else "coach_unavailable"), color = if (coachCheckOk) v210Green else v210Amber, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The project line appears only when a binding exists and its label is not blank.
            binding?.label?.takeIf { it.isNotBlank() }?.let { Text("${T.s(lang, "gym_projects")} • $it", color = v210Muted, fontSize = 10.sp) }
            // With three plans the line reads 3 followed by the lowercased translation of
            // workouts.
            Text("${plans.size} ${T.s(lang, "workouts").lowercase()}", color = v210Muted, fontSize = 10.sp)
            Button(onRefresh, Modifier.fillMaxWidth()) { Text(T.s(lang, "refresh_status")) }
        }
        SettingsSectionV210(T.s(lang, "account"), accent) {
            Text(T.s(lang, if (mode == AppMode.TRAINER) "trainer" else "client"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The email is read from the store's session while composing and is left out when it
            // is missing or blank.
            store.session()?.email?.takeIf { it.isNotBlank() }?.let { Text(it, color = v210Muted, fontSize = 10.sp) }
            OutlinedButton(onSignOut, Modifier.fillMaxWidth()) { Text(T.s(lang, "sign_out"), color = v210Danger) }
        }
    }
}

/**
 * Uppercases the title and colours it with the accent, then stacks the caller's content below it
 * with 6.dp spacing.
 */
@Composable
private fun SettingsSectionV210(title: String, accent: Color, content: @Composable ColumnScope.() -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title.uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
            content()
        }
    }
}

@Composable
private fun SettingSwitchV210(label: String, help: String, checked: Boolean, accent: Color, onChange: (Boolean) -> Unit) {
    // The text column takes weight(1f), so the switch stays at the row's end whatever the length
    // of the label.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, fontSize = 12.sp)
            Text(help, color = v210Muted, fontSize = 9.sp)
        }
        // Only the checked track uses the accent; the other switch colours keep their defaults.
        Switch(checked, onChange, colors = SwitchDefaults.colors(checkedTrackColor = accent))
    }
}

/*
 * Builds a home-screen stack of up to two cards, gym tips and a workout video finder, controlled
 * by a runtime config that is fetched from the backend when the stack enters composition. Until
 * that fetch finishes, and after it fails, the default HomeRuntimeV2120 decides which cards
 * appear. Tips are fetched only when the config enables them, using its tip count. Tapping into
 * the tips card opens a dialog for the chosen tip. The finder card keeps its own selection, menu,
 * busy, error and result state and launches searches on a remembered coroutine scope.
 */
package com.brilelin.performance.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable fun HomeDiscoveryStackV2120(backend: JohnixBackend, accent: Color) {
    val cfg = remember { mutableStateOf(HomeRuntimeV2120()) }
    val tips = remember { mutableStateOf<List<HomeGymTipV2120>>(emptyList()) }
    val loadingTips = remember { mutableStateOf(true) }
    // Keyed on Unit, so the effect runs once per entry into composition rather than on every
    // recomposition; runCatching turns any backend exception into the default config.
    LaunchedEffect(Unit) {
        cfg.value = runCatching { backend.homeRuntimeV2120() }.getOrDefault(HomeRuntimeV2120())
        if (cfg.value.gymTipsEnabled) {
            // A failed tips fetch yields an empty list, which looks the same as having no tips;
            // loadingTips is cleared on both branches, so the loading state always ends.
            tips.value = runCatching { backend.homeGymTipsV2120(cfg.value.gymTipCount) }.getOrDefault(emptyList())
            loadingTips.value = false
        } else loadingTips.value = false
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (cfg.value.gymTipsEnabled) GymTipsHomeV2120(tips.value, loadingTips.value, accent)
        if (cfg.value.workoutVideoFinderEnabled) WorkoutVideoFinderHomeV2120(backend, cfg.value.workoutVideoTypes, accent)
    }
}

@Composable private fun GymTipsHomeV2120(list: List<HomeGymTipV2120>, loading: Boolean, accent: Color) {
    val context = LocalContext.current
    // The dialog below is shown while this holds a tip; it is passed to GymTipsHomeContent, and
    // dismissing or closing the dialog sets it back to null.
    val selected = remember { mutableStateOf<HomeGymTipV2120?>(null) }
    Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) { GymTipsHomeContent(loading, list, accent, selected) }
    // With a non-blank sourceUrl, the confirm slot opens the link and the dismiss slot closes the
    // dialog. Opening the link does not clear the selection, so the dialog is still there on
    // return. Without a URL, confirm closes the dialog and there is no dismiss button.
    selected.value?.let { tip ->
        AlertDialog(
            onDismissRequest = { selected.value = null },
            confirmButton = { if (tip.sourceUrl.isNotBlank()) TextButton({ openUrl(context, tip.sourceUrl) }) { HomeDiscoveryV2120SourceButton() } else TextButton({ selected.value = null }) { HomeDiscoveryV2120CloseButton() } },
            dismissButton = { if (tip.sourceUrl.isNotBlank()) TextButton({ selected.value = null }) { HomeDiscoveryV2120CloseButton() } },
            title = { Text(tip.title, fontWeight = FontWeight.Black) },
            text = {
                Column {
                    Text(tip.evidenceLabel.uppercase(), color = accent, fontSize = 9.sp, fontWeight = FontWeight.Black)
                    // Falls back to the summary when the detail is blank.
                    Text(tip.detail.ifBlank { tip.summary }, Modifier.padding(top = 8.dp))
                    if (tip.sourceOrg.isNotBlank()) Text(tip.sourceOrg, Modifier.padding(top = 10.dp), color = v210Muted, fontSize = 10.sp)
                }
            }
        )
    }
}

@Composable private fun WorkoutVideoFinderHomeV2120(backend: JohnixBackend, types: List<String>, accent: Color) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Default styles when the backend sends none
    val choices = if (types.isEmpty()) listOf("Aerobic", "Yoga", "HIIT", "P90X-style", "Pilates", "Bodyweight", "Strength", "Mobility", "Dance cardio", "Stretching") else types
    // Keyed on choices, so a different style list resets the selection to its first entry; first()
    // cannot throw because choices is never empty after the fallback above.
    val selected = remember(choices) { mutableStateOf(choices.first()) }
    val menu = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<WorkoutVideoV2120?>(null) }
    val error = remember { mutableStateOf("") }
    Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Column(Modifier.fillMaxWidth().padding(11.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.PlayCircle, null, Modifier.size(20.dp), tint = accent); Spacer(Modifier.width(7.dp))
                Column(Modifier.weight(1f)) { Text("WORKOUT VIDEO FINDER", color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black); Text("Choose a style and get the newest matching full workout from YouTube", color = v210Muted, fontSize = 9.sp) }
            }
            Spacer(Modifier.height(9.dp))
            Box(contentAlignment = Alignment.TopStart) {
                OutlinedButton(onClick = { menu.value = true }, modifier = Modifier.fillMaxWidth()) { SelectedStyleLabel(selected) }
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    DropdownChoicesContent(choices, selected, menu, result, error).run { Content() }
                }
            }
            // The search gets the MutableState holders themselves rather than their current
            // values. It runs in a scope that is cancelled when this card leaves composition, and
            // the button stays disabled while busy is true.
            Button(onClick = { scope.launch { SearchLatestWorkoutVideo(busy, error, backend, selected, result) } }, modifier = Modifier.fillMaxWidth().height(42.dp), enabled = !busy.value) { SearchButtonContent(busy).run { Content() } }
            // An empty or blank error string means no error, so nothing is drawn.
            if (error.value.isNotBlank()) Text(error.value, Modifier.padding(top = 6.dp), color = Color(0xFFFF7777), fontSize = 9.sp)
            result.value?.let { video -> Surface(Modifier.fillMaxWidth().padding(top = 8.dp), RoundedCornerShape(14.dp), color = v210Panel2) { WorkoutVideoResultContent(video, accent, context) } }
        }
    }
}

/**
 * Blank URLs are ignored. runCatching swallows any failure from startActivity, such as no app
 * handling ACTION_VIEW for that URI, so the tap then does nothing.
 */
internal fun openUrl(context: Context, url: String) { if (url.isNotBlank()) runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }

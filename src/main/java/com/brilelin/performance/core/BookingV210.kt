/*
 * Shows in-person session booking as one list whose content depends on the role. A trainer gets
 * the session requests, loaded once, each in a card whose content receives the scope, backend,
 * request list and message holder. A client gets one note field shared by every product row, then
 * the loaded products. Load errors and results of card actions land in msg, shown at the top when
 * not blank.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * IRL sessions. A client sees the bookable session products and requests one with a note; a
 * trainer sees the session requests and approves or declines each.
 */
@Composable
fun BookingV210(mode: AppMode, client: ClientProfile?, backend: JohnixBackend, lang: Language, accent: Color) {
    val scope = rememberCoroutineScope()
    val isTrainer = mode == AppMode.TRAINER
    val products = remember { mutableStateOf<List<SessionProduct>>(emptyList()) }
    val requests = remember { mutableStateOf<List<SessionRequest>>(emptyList()) }
    val note = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    // Keyed on the role, so the list loads when the screen appears and again only if the mode
    // changes; a failure leaves the list empty and shows the cleaned error.
    LaunchedEffect(isTrainer) {
        runCatching {
            if (isTrainer) requests.value = backend.sessionRequests() else products.value = backend.sessionProducts()
        }.onFailure { msg.value = vCleanError(it) }
    }
    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text(T.s(lang, "booking_title").uppercase(), fontSize = 24.sp, fontWeight = FontWeight.Black) }
        if (msg.value.isNotBlank()) item { BookingMessageItem(accent, msg)(this) }
        if (isTrainer) {
            val list = requests.value
            // With no requests a placeholder item is shown; otherwise each card is keyed by its
            // request id.
            if (list.isEmpty()) item { with(BookingV210NoRequestsItem(lang)) { Content() } }
            else items(list.size, key = BookingItemsKeyAt({ (it as SessionRequest).id }, list)) { index ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = v210Panel)) { SessionRequestCardContent(lang, list[index], accent, scope, backend, requests, msg)(this) }
            }
        } else {
            // One shared note; every product row receives the same holder.
            item { OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "booking_question")) }, minLines = 2, maxLines = 4) }
            val list = products.value
            // Product rows carry no explicit key, so they are identified by position.
            items(list.size, key = null, contentType = BookingItemsContentTypeAt(BookingItemsNullKey, list)) { index -> BookingItemsContent(list, accent, client, scope, backend, lang, note, msg)(this, index) }
        }
    }
}

package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Client list screen: a header, an optional empty message and one row per
// client, keyed by client id, inside a lazy column.
@Composable
fun ClientListV210(
    clients: List<ClientProfile>,
    lang: Language,
    accent: Color,
    onClient: (ClientProfile) -> Unit
) {
    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        item { ClientListV210Header(lang) }
        // The header still shows on an empty list; this message appears only then.
        if (clients.isEmpty()) item { ClientListV210Empty(lang) }
        // Keying by id keeps each row's state with its client when the list changes; Compose
        // throws if two clients share an id.
        items(clients, key = { it.id }) { client ->
            ClientListV210Item(client, lang, accent, onClient)
        }
    }
}

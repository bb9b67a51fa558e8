/*
 * Renders one booking product row for a lazy list. invoke looks up the item at the given index and
 * shows it in a Card on the v210Panel background. The card's content is a
 * BookingV210ProductContent built from that item together with the shared accent, client, scope,
 * backend, language, note and message states.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

class BookingItemsContent(
    private val items: List<SessionProduct>,
    private val accent: Color,
    private val client: ClientProfile?,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val lang: Language,
    private val note: MutableState<String>,
    private val msg: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        Card(colors = CardDefaults.cardColors(containerColor = v210Panel), content = { BookingV210ProductContent(item, accent, client, scope, backend, lang, note, msg).run { Content() } })
    }
}

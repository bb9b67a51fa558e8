/*
 * Renders one injury row of a lazy list. It looks up the record by index and wraps an
 * InjuryCardContent in a panel-colored Card. The card gets the screen's shared states, coroutine
 * scope, backend and client, so its actions can update editing, busy, message and the injury list
 * directly.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class InjuryItemContent(
    private val items: List<InjuryRecord>,
    private val trainerMode: Boolean,
    private val viewingPhoto: MutableState<InjuryRecord?>,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val client: ClientProfile,
    private val editing: MutableState<InjuryRecord?>,
    private val coachEditing: MutableState<InjuryRecord?>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val injuries: MutableState<List<InjuryRecord>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items, or the lookup throws.
        val item = items[index]
        Card(
            colors = CardDefaults.cardColors(containerColor = v210Panel),
        ) {
            // A fresh InjuryCardContent is built and invoked on every composition of this row.
            InjuryCardContent(item, trainerMode, viewingPhoto, scope, backend, client, editing, coachEditing, busy, message, injuries)()
        }
    }
}

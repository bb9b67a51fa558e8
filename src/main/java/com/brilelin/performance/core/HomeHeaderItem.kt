/*
 * Renders the home list's header entry: an uppercased, localized brand line in the accent colour,
 * above a larger name chosen from the app mode and the client profile.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class HomeHeaderItem(
    private val lang: Language,
    private val accent: Color,
    private val mode: AppMode,
    private val client: ClientProfile?
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Header block: brand line, then the trainer name or the client's display name.
        Text(T.s(lang, "train_with_alex").uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
        Text(
            when {
                // Trainer mode always shows the fixed name. Otherwise a null client, a null name
                // or a blank name such as "  " falls back to the localized athlete label.
                mode == AppMode.TRAINER -> "Alex"
                else -> client?.displayName?.takeIf { it.isNotBlank() } ?: T.s(lang, "athlete")
            },
            fontSize = 25.sp,
            fontWeight = FontWeight.Black
        )
    }
}

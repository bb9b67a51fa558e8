/*
 * Builds a row of two equal-width home tiles, one for clients and one for the exercise library,
 * each showing a count and handing HomeTile a lambda that calls go with its target screen.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ClientsAndLibraryRow(
    private val language: Language,
    private val clients: List<ClientProfile>,
    private val accent: Color,
    private val go: (VScreen) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Both tiles take weight 1f, so the width left after the 8.dp gap is split evenly: a 300dp
        // row gives each tile 146dp.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Shows the size of the clients list given to the constructor, so an empty list
            // displays 0.
            HomeTile(
                Icons.Default.People,
                T.s(language, "clients"),
                clients.size.toString(),
                accent,
                Modifier.weight(1f),
            ) { go(VScreen.CLIENTS) }
            // Unlike the clients tile, this count comes from ExerciseCatalog.all rather than a
            // constructor value, so it is the same for every instance.
            HomeTile(
                Icons.Default.FitnessCenter,
                T.s(language, "library"),
                ExerciseCatalog.all.size.toString(),
                accent,
                Modifier.weight(1f),
            ) { go(VScreen.EXERCISES) }
        }
    }
}

/*
 * Draws a fixed 18 dp plus icon whose accessibility label is the text T.s returns for lang and the
 * key "sets".
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Add Sets icon (+). */
class AddSetsIcon(private val lang: Language) {
    @Composable
    operator fun invoke() {
        // Nothing is cached, so T.s is called again each time invoke composes.
        Icon(
            Icons.Default.Add,
            contentDescription = T.s(lang, "sets"),
            modifier = Modifier.size(18.dp),
        )
    }
}

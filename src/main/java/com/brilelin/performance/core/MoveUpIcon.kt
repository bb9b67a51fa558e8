/*
 * Draws a 19 dp up arrow labelled with the text T.s returns for lang and the key "move_up".
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MoveUpIcon(private val lang: Language) {
    @Composable
    operator fun invoke() {
        // Mirrors MoveDownIcon in size and differs only in arrow direction and label key.
        Icon(
            Icons.Default.KeyboardArrowUp,
            contentDescription = T.s(lang, "move_up"),
            modifier = Modifier.size(19.dp),
        )
    }
}

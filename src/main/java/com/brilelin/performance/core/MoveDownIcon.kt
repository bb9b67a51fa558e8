/*
 * Draws a 19 dp down arrow labelled with the text T.s returns for lang and the key "move_down".
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MoveDownIcon(private val lang: Language) {
    @Composable
    operator fun invoke() {
        // Its size matches MoveUpIcon, which draws the opposite arrow with the key "move_up".
        Icon(
            Icons.Default.KeyboardArrowDown,
            contentDescription = T.s(lang, "move_down"),
            modifier = Modifier.size(19.dp),
        )
    }
}

/*
 * Draws an 18 dp delete icon labelled with the text T.s returns for lang and the key "remove".
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class RemoveExerciseIcon(private val lang: Language) {
    @Composable
    operator fun invoke() {
        // The tint is a fixed color, so it does not follow the content color that Icon would
        // otherwise take from its surroundings.
        Icon(
            Icons.Default.Delete,
            contentDescription = T.s(lang, "remove"),
            modifier = Modifier.size(18.dp),
            tint = Color(0xFFFF7777),
        )
    }
}

/*
 * Supplies content for a Row scope: a 16 dp notes icon followed by a 9 sp label built from T.s for
 * lang and the key "notes".
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class NotesButtonContent(private val lang: Language) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            Icons.Default.Notes,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        // A leading space, not a spacer, separates the label from the icon.
        Text(" " + T.s(lang, "notes"), fontSize = 9.sp)
    }
}

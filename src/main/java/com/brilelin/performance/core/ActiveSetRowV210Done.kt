/*
 * Renders the contents of a set's done button as an icon followed by a bold, upper-cased,
 * localized label.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ActiveSetRowV210Done(
    private val set: SetEntry,
    private val lang: Language
) {
    @Composable
    fun RowScope.Content() {
        // The icon follows the set's state: a check circle once the set is done, a plain check
        // before that.
        Icon(if (set.done) Icons.Default.CheckCircle else Icons.Default.Check, null)
        Text(" ${T.s(lang, "done").uppercase()} ✓", fontWeight = FontWeight.Black)
    }
}

/*
 * Shows the localized assigned-program heading as one lazy-list item, uppercased and drawn in the
 * accent colour at 12sp with black weight.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ClientDetailAssignedItem(private val lang: Language, private val accent: Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Text(
        T.s(lang, "assigned_program").uppercase(),
        color = accent,
        fontSize = 12.sp,
        fontWeight = FontWeight.Black
    )
}

/*
 * Draws one category's text and compares its value with the shared category state to mark the
 * current pick.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Category row text, bold while it is the picked category. */
@Composable
internal fun CategoryLabel(value: String, label: String, category: MutableState<String>) {
    // Reading category.value here recomposes the label when another category is picked, which
    // switches its weight between Black and Normal.
    Text(
        label,
        Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
        fontSize = 12.sp,
        fontWeight = if (category.value == value) FontWeight.Black else FontWeight.Normal,
        maxLines = 1
    )
}

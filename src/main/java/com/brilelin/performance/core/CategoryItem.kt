/*
 * Draws one clickable row of a lazy category list from the (value, label) pair at index. The row
 * is tinted with accent at 18% alpha when the shared category state equals that value, and uses
 * v210Panel2 otherwise. A click passes the value and the state to selectCategory.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.CategoryItem(
    index: Int,
    items: List<Pair<String, String>>,
    accent: Color,
    category: MutableState<String>,
) {
    // index must lie within items or the lookup throws.
    val (value, label) = items[index]
    Surface(
        Modifier
            .fillMaxWidth()
            .clickable { selectCategory(value, category) },
        RoundedCornerShape(9.dp),
        color = if (category.value == value) accent.copy(alpha = .18f) else v210Panel2,
    ) {
        CategoryLabel(value, label, category)
    }
}
